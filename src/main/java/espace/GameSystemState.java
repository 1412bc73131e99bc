/*
 * Wraps a GameSystemManager, filled by ESpaceLoader at construction, in an app state so the
 * application lifecycle drives it: initialize, enable, each update, disable and cleanup map onto
 * initialize, start, update, stop and terminate. get exposes the registered systems, such as the
 * EntityData other states fetch.
 */
package espace;

import com.jme3.app.Application;
import com.simsilica.lemur.event.BaseAppState;

import espace.sim.ESpaceLoader;
import espace.sim.GameSystemManager;

/**
 * Maintains a GameSystemManager that includes all the initial
 * game systems.
 *
 */
public class GameSystemState extends BaseAppState {

    private GameSystemManager systems = new GameSystemManager();

    public GameSystemState() {
        ESpaceLoader.initialize(systems);
    }

    public <T> T get( Class<T> type ) {
        return systems.get(type);
    }

    @Override
    protected void initialize(Application app) {
        systems.initialize();
    }

    @Override
    protected void cleanup(Application app) {
        systems.terminate();
    }

    @Override
    protected void enable() {
        systems.start();
    }

    @Override
    public void update( float tpf ) {
        systems.update();
    }

    @Override
    protected void disable() {
        systems.stop();
    }
}
