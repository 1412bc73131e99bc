package espace.sim;

import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.EntitySet;

import espace.es.BodyPosition;
import espace.es.Impulse;
import espace.es.MassProperties;
import espace.es.Position;
import espace.es.ShipInput;
import espace.mathd.Quatd;
import espace.mathd.Vec3d;

import java.util.HashMap;
import java.util.Map;

/**
 *  Moves every entity with a Position and MassProperties as a body in
 *  the plane: applies Impulses and ShipInput to it, moves it by its
 *  velocity and turns it by its spin each frame, and records each step
 *  in its BodyPosition.  There is no drag, speed limit or collision.
 *
 */
public class PhysicsSystem implements GameSystem {

    /** Acceleration at full thrust, in world units per second squared. */
    public static final double THRUST_ACCELERATION = 5;
    /** Turn speed at full turn, in radians per second. */
    public static final double TURN_SPEED = Math.PI;
    /** Frames kept in each BodyPosition. */
    public static final int HISTORY_SIZE = 120;

    /**
     * Turns in the plane are about z.
     */
    private static final Vec3d Z_AXIS = new Vec3d(0, 0, 1);

    private EntityData ed;
    private EntitySet bodies;
    private EntitySet impulses;
    private EntitySet inputs;
    private final Map<EntityId, Body> index = new HashMap<>();

    @Override
    public void initialize( GameSystemManager systems ) {
        ed = systems.get(EntityData.class);
    }

    @Override
    public void start() {
        // The sets exist from start to stop, so update must not run before start.
        bodies = ed.getEntities(Position.class, MassProperties.class);
        impulses = ed.getEntities(Impulse.class);
        inputs = ed.getEntities(ShipInput.class);
    }

    @Override
    public void update( long time ) {
        // Position changes every frame by our own hand, only new and
        // removed bodies matter here.  The set starts out filled, so new
        // bodies are found in the set rather than among the added entities.
        bodies.applyChanges();
        // Forgetting the Body stops its steps; the entity's own components are left as they are.
        for( Entity e : bodies.getRemovedEntities() ) {
            index.remove(e.getId());
        }
        for( Entity e : bodies ) {
            if( !index.containsKey(e.getId()) ) {
                // Made with this frame's time, so its step below moves it by nothing and adds a
                // frame of no length.
                index.put(e.getId(), new Body(e, time));
            }
        }

        // An impulse whose target is not a body yet waits for it
        impulses.applyChanges();
        // Several impulses on one body in the same frame add up.
        for( Entity e : impulses ) {
            Impulse impulse = e.get(Impulse.class);
            Body body = index.get(impulse.getTarget());
            if( body != null ) {
                body.apply(impulse);
                // Removing the entity keeps the impulse from being applied again next frame.
                ed.removeEntity(e.getId());
            }
        }

        inputs.applyChanges();
        for( Body body : index.values() ) {
            // Bodies without a ShipInput only drift and spin.
            Entity input = inputs.getEntity(body.id);
            body.step(time, input == null ? null : input.get(ShipInput.class));
        }
    }

    @Override
    public void stop() {
        bodies.release();
        impulses.release();
        inputs.release();
        // On the next start bodies are rebuilt from their Position, at rest and without spin.
        index.clear();
    }

    @Override
    public void terminate() {
    }

    private class Body {
        EntityId id;
        double mass;
        /**
         * z is taken from the start and never changes; there is no vz.
         */
        double x, y, z;
        /**
         * In world units per second.
         */
        double vx, vy;
        // Radians around z, counter-clockwise; 0 has the nose along +y
        double angle;
        /**
         * Radians per second, changed only by impulses.
         */
        double spin;
        long time;
        BodyPosition pos;

        public Body( Entity e, long time ) {
            this.id = e.getId();
            this.mass = e.get(MassProperties.class).getMass();
            Position start = e.get(Position.class);
            this.x = start.getLocation().x;
            this.y = start.getLocation().y;
            this.z = start.getLocation().z;
            Quatd facing = start.getFacing();
            // For a turn about z alone, z = sin(a/2) and w = cos(a/2), so this gives back a; x and
            // y of the facing are ignored.
            this.angle = 2 * Math.atan2(facing.z, facing.w);
            this.time = time;
            this.pos = new BodyPosition(HISTORY_SIZE, time, start.getLocation(), facing);
            ed.setComponent(id, pos);
        }

        public void apply( Impulse impulse ) {
            vx += impulse.getLinear().x / mass;
            vy += impulse.getLinear().y / mass;
            spin += impulse.getAngular();
        }

        public void step( long now, ShipInput input ) {
            // Nanoseconds to seconds: 16,666,667 ns is about 0.0167 s.
            double tpf = (now - time) / 1000000000.0;
            time = now;
            if( input != null ) {
                // The turn comes first, so this frame's thrust follows the new nose.
                angle += input.getTurn() * TURN_SPEED * tpf;
                double dv = input.getThrust() * THRUST_ACCELERATION * tpf;
                // The nose at angle a points along (-sin a, cos a): +y at 0, -x at π/2.
                vx -= Math.sin(angle) * dv;
                vy += Math.cos(angle) * dv;
            }
            angle += spin * tpf;
            // Velocity is updated before it moves the body, so 2 s of full thrust from rest covers
            // about 10 units.
            x += vx * tpf;
            y += vy * tpf;

            Vec3d location = new Vec3d(x, y, z);
            Quatd facing = new Quatd().fromAngleNormalAxis(angle, Z_AXIS);
            // A new Position each frame, since its fields are final and setting it marks the
            // change.
            ed.setComponent(id, new Position(location, facing));
            // The same BodyPosition is changed in place and not set again.
            pos.addFrame(now, location, facing);
        }
    }
}
