/*
 * Registers a new DefaultEntityData by type, where PhysicsSystem fetches it on initialize, and
 * registers PhysicsSystem as a run system.
 */
package espace.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.base.DefaultEntityData;

/**
 *  Registers the game's EntityData and game systems.
 *
 */
public class ESpaceLoader {

    public static void initialize( GameSystemManager systems ) {
        systems.register(EntityData.class, new DefaultEntityData());
        systems.register(PhysicsSystem.class, new PhysicsSystem());
    }
}
