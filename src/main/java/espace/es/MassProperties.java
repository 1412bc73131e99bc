package espace.es;

import com.simsilica.es.EntityComponent;

/**
 *  The mass of a body.  Entities with a Position and MassProperties
 *  are moved by the physics system.
 *
 */
public class MassProperties implements EntityComponent {

    /**
     * Linear impulses are divided by it, so it must not be zero.
     */
    private final double mass;

    public MassProperties( double mass ) {
        this.mass = mass;
    }

    public double getMass() {
        return mass;
    }
}
