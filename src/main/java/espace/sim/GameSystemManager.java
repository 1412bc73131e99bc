package espace.sim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Holds the objects that the game systems share, such as the EntityData,
 *  by type, and runs the registered game systems through their life cycle.
 *
 */
public class GameSystemManager {

    private final Map<Class<?>, Object> index = new HashMap<>();
    private final List<GameSystem> systems = new ArrayList<>();

    /**
     *  Registers the object under the type.  A GameSystem is also run.
     */
    public <T> void register( Class<T> type, T object ) {
        // Registering again under a type replaces what get returns, and a GameSystem joins the run
        // list each time.
        index.put(type, object);
        if( object instanceof GameSystem ) {
            systems.add((GameSystem)object);
        }
    }

    /**
     * Gives null for a type never registered.
     */
    public <T> T get( Class<T> type ) {
        return type.cast(index.get(type));
    }

    public void initialize() {
        // Every phase runs the systems in registration order, stop and terminate too.
        for( GameSystem system : systems ) {
            system.initialize(this);
        }
    }

    public void start() {
        for( GameSystem system : systems ) {
            system.start();
        }
    }

    public void update() {
        // The time is read once per frame, so every system steps to the same instant.
        long time = System.nanoTime();
        for( GameSystem system : systems ) {
            system.update(time);
        }
    }

    public void stop() {
        for( GameSystem system : systems ) {
            system.stop();
        }
    }

    public void terminate() {
        for( GameSystem system : systems ) {
            system.terminate();
        }
    }
}
