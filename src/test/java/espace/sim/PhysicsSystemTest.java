/*
 * Tests PhysicsSystem through a GameSystemManager set up by ESpaceLoader. Each test builds bodies
 * with Position and MassProperties, initializes and starts the systems, then steps PhysicsSystem
 * by pushing a shared nanosecond clock forward. Assertions read Position back.
 */
package espace.sim;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;

import espace.es.BodyPosition;
import espace.es.Impulse;
import espace.es.MassProperties;
import espace.es.Position;
import espace.es.ShipInput;
import espace.mathd.Vec3d;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class PhysicsSystemTest {

    /**
     * Nanoseconds per second, the unit update takes.
     */
    private static final long SECOND = 1000000000L;

    private GameSystemManager systems;
    private EntityData ed;
    /**
     * The clock is cumulative, so each run adds to earlier steps.
     */
    private long time = 5 * SECOND;

    @Before
    public void setUp() {
        systems = new GameSystemManager();
        ESpaceLoader.initialize(systems);
        ed = systems.get(EntityData.class);
    }

    private EntityId body( double x, double y, double mass ) {
        EntityId e = ed.createEntity();
        ed.setComponent(e, new Position(x, y));
        ed.setComponent(e, new MassProperties(mass));
        return e;
    }

    private void run( double seconds ) {
        // The cast truncates, so 0.5 s becomes 500000000.
        time += (long)(seconds * SECOND);
        systems.get(PhysicsSystem.class).update(time);
    }

    private void assertAt( EntityId e, double x, double y, double angle ) {
        Position pos = ed.getComponent(e, Position.class);
        assertEquals(x, pos.getLocation().x, 1e-6);
        assertEquals(y, pos.getLocation().y, 1e-6);
        // A turn by angle about z gives quaternion z = sin(angle/2) and w = cos(angle/2); angle 2
        // gives z ≈ 0.909.
        assertEquals(Math.sin(angle / 2), pos.getFacing().z, 1e-6);
        assertEquals(Math.cos(angle / 2), pos.getFacing().w, 1e-6);
    }

    @Test
    public void impulseMovesAndSpinsItsMeteorOnce() {
        EntityId meteor = body(10, 20, 500);
        EntityId force = ed.createEntity();
        // 1000 and -500 over mass 500 give the 2 and -1 units/s checked below.
        ed.setComponent(force, new Impulse(meteor, new Vec3d(1000, -500, 0), 0.5));
        systems.initialize();
        systems.start();

        run(0);
        // A zero-length step consumes the Impulse, so it applies only once.
        assertNull(ed.getComponent(force, Impulse.class));
        run(2);
        run(2);
        // 2 units/s along x, -1 along y, 0.5 rad/s, for 4 s
        assertAt(meteor, 18, 16, 2);

        // The body is drawn from its BodyPosition, frame by frame
        BodyPosition frames = ed.getComponent(meteor, BodyPosition.class);
        // One second after the impulse, x = 10 + 2·1 = 12.
        assertEquals(12, frames.getFrame(time - 3 * SECOND).getPosition(time - 3 * SECOND, true).x, 1e-4);
    }

    @Test
    public void shipTurnsAndThrustsAlongItsFacing() {
        EntityId ship = body(68, 36, 1);
        systems.initialize();
        systems.start();
        run(0);

        ed.setComponent(ship, new ShipInput(1, 0));
        run(1);
        // The nose is +y: 5 units/s² for 1 s
        assertAt(ship, 68, 41, 0);

        ed.setComponent(ship, new ShipInput(0, 1));
        run(0.5);
        // Turning left a quarter turn in 0.5 s while coasting
        assertAt(ship, 68, 43.5, Math.PI / 2);

        ed.setComponent(ship, new ShipInput(-1, 0));
        // The expected values move by the full step's speed: x gains 5·1 = 5, and y keeps coasting
        // at 5, from 43.5 to 48.5.
        run(1);
        // Backward thrust on a ship facing -x pushes it along +x
        assertAt(ship, 73, 48.5, Math.PI / 2);
    }
}
