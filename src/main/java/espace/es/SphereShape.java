package espace.es;

import com.simsilica.es.EntityComponent;

import espace.mathd.Vec3d;

/**
 *  A sphere of the given radius around an offset from the
 *  entity's location.
 *
 */
public class SphereShape implements EntityComponent {

    /**
     * The center is an offset from the entity's location, not a point in the world.
     */
    private final double radius;
    private final Vec3d center;

    public SphereShape( double radius, Vec3d center ) {
        this.radius = radius;
        this.center = center;
    }
}
