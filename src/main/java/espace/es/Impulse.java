package espace.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;

import espace.mathd.Vec3d;

/**
 *  A one time push on the target body: the linear impulse changes
 *  its velocity by linear / mass and the angular value its spin,
 *  in radians per second.  The impulse lives on an entity of its own
 *  that is removed once the impulse is applied.
 *
 */
public class Impulse implements EntityComponent {

    /**
     * The body pushed; the physics system holds the impulse until this entity is a body.
     */
    private final EntityId target;
    private final Vec3d linear;
    /**
     * Added straight to the body's spin, not divided by its mass.
     */
    private final double angular;

    public Impulse( EntityId target, Vec3d linear, double angular ) {
        this.target = target;
        this.linear = linear;
        this.angular = angular;
    }

    public EntityId getTarget() {
        return target;
    }

    public Vec3d getLinear() {
        return linear;
    }

    public double getAngular() {
        return angular;
    }
}
