/*
 * Holds an entity's location and facing in double precision. PhysicsSystem sets a new one on each
 * body every step.
 */
package espace.es;

import com.simsilica.es.EntityComponent;

import espace.mathd.Quatd;
import espace.mathd.Vec3d;

/**
 *  The location and facing of an entity in world units.
 *
 */
public class Position implements EntityComponent {

    private final Vec3d location;
    private final Quatd facing;

    /**
     * Places the entity at x, y on the z = 0 plane with the identity facing, since a new Quatd
     * starts with w = 1.
     */
    public Position( double x, double y ) {
        this(new Vec3d(x, y, 0), new Quatd());
    }

    public Position( Vec3d location, Quatd facing ) {
        this.location = location;
        this.facing = facing;
    }

    public Vec3d getLocation() {
        return location;
    }

    public Quatd getFacing() {
        return facing;
    }
}
