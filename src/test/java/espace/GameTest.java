package espace;

import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.system.AppSettings;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.EntitySet;

import espace.es.ModelType;
import espace.es.Position;
import espace.es.ShipInput;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 *  Starts the real game in a 1280x720 window (run under Xvfb with
 *  ALSOFT_DRIVERS=null on a machine with no screen or sound card) and
 *  checks what it builds and how it answers the keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * One game for all tests, which run in name order and see what earlier ones left behind.
     */
    private static Main app;

    @BeforeClass
    public static void startGame() throws Exception {
        app = new Main();
        // As if the game had run for 100 s: trail points fade with their age, not the game's time
        field(Main.class, "time").setFloat(app, 100);
        AppSettings settings = new AppSettings(true);
        settings.setResolution(1280, 720);
        app.setSettings(settings);
        // No settings dialog, so starting needs no one at the screen.
        app.setShowSettings(false);
        app.start();
        // Lets the game build its scene before any test looks at it.
        frames(5);
    }

    @AfterClass
    public static void stopGame() {
        // true waits for the render thread to end.
        app.stop(true);
    }

    /**
     *  Runs the task on the render thread at the start of a frame.
     */
    private static <T> T call( Callable<T> task ) throws Exception {
        // Blocks until the task has run; an exception in it comes back wrapped by get.
        return app.enqueue(task).get();
    }

    /**
     *  Waits for the count of frames to pass.  Tasks queued while the render
     *  thread runs the queue run in the same frame, so frames are told apart
     *  by the timer, which moves on once a frame.
     */
    private static void frames( int count ) throws Exception {
        long last = call(app.getTimer()::getTime);
        while( count > 0 ) {
            // Each poll waits for the render thread's queue, so the loop never races the frame.
            Thread.sleep(5);
            long time = call(app.getTimer()::getTime);
            if( time != last ) {
                last = time;
                count--;
            }
        }
    }

    /**
     *  Feeds a key event as the window's keyboard would, in the time that
     *  the InputManager permits events.
     */
    private static void key( int code, boolean pressed ) throws Exception {
        call(() -> {
            // onKeyEvent is accepted only while this private flag is set, so it is raised just
            // around the event.
            Field permitted = field(InputManager.class, "eventsPermitted");
            permitted.setBoolean(app.getInputManager(), true);
            app.getInputManager().onKeyEvent(new KeyInputEvent(code, ' ', pressed, false));
            permitted.setBoolean(app.getInputManager(), false);
            return null;
        });
        // Gives the game two frames to carry the key through to the entities before the test
        // checks.
        frames(2);
    }

    private static Field field( Class<?> type, String name ) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object field( String name ) throws Exception {
        return field(Main.class, name).get(app);
    }

    private static EntityData ed() {
        return app.getStateManager().getState(GameSystemState.class).get(EntityData.class);
    }

    private static Vector3f shipLocation() throws Exception {
        // Reads the Position the physics system last set, narrowed to float.
        return call(() -> ed().getComponent((EntityId)field("shipEntity"), Position.class).getLocation().toVector3f());
    }

    /**
     *  Maps each entity drawn under ModelState's root to where its model is,
     *  checking that this is at the entity's Position.
     */
    private static Map<EntityId, Vector3f> modelPlaces() throws Exception {
        Map<EntityId, Vector3f[]> places = call(() -> {
            Map<EntityId, Vector3f[]> result = new HashMap<>();
            // A new set starts out filled with the current entities and is released below.
            EntitySet models = ed().getEntities(Position.class, ModelType.class);
            for( Entity e : models ) {
                Node model = app.getStateManager().getState(ModelState.class).getModel(e.getId());
                // Only entities whose model sits directly under gameField are counted.
                if( model.getParent() == app.getGuiNode().getChild("gameField") ) {
                    // The model's place and the body's place are read in the same frame, as
                    // copies.
                    result.put(e.getId(), new Vector3f[] { model.getLocalTranslation().clone(),
                                                           e.get(Position.class).getLocation().toVector3f() });
                }
            }
            models.release();
            return result;
        });
        Map<EntityId, Vector3f> result = new HashMap<>();
        // The checks run off the render thread, on the copies taken there.
        places.forEach((id, place) -> {
            // Mobs are drawn 100 ms behind the body, the fastest moving 12 units a second
            assertEquals(0, place[0].distance(place[1]), 2.5);
            result.put(id, place[0]);
        });
        return result;
    }

    @Test
    public void fieldHoldsMeteorsDriftingAndShipAtRest() throws Exception {
        Map<EntityId, Vector3f> start = modelPlaces();
        // 26 drawn entities, of which 25 should drift and the ship stay.
        assertEquals(26, start.size());
        // Runs first by name, before the flying test moves the ship from here.
        assertEquals(new Vector3f(68, 36, 0), shipLocation());
        Thread.sleep(500);
        Map<EntityId, Vector3f> later = modelPlaces();
        // Drops each entity whose model has not moved in the half second.
        start.keySet().removeIf(id -> start.get(id).equals(later.get(id)));
        // Every drawn entity but one moved, and the ship is not among them.
        assertEquals(25, start.size());
        assertFalse(start.containsKey(field("shipEntity")));
    }

    private static Object[] thrustState() throws Exception {
        return call(() -> {
            EntityId ship = (EntityId)field("shipEntity");
            Node jets = (Node)field("jets");
            return new Object[] { ed().getComponent(ship, ShipInput.class).getThrust(),
                                  jets.getParent() == app.getStateManager().getState(ModelState.class).getModel(ship),
                                  jets.getLocalCullHint(),
                                  ((AudioNode)field("thrustSound")).getStatus() };
        });
    }

    @Test
    public void flyingMovesShipWithJetsSoundAndTrail() throws Exception {
        // Main's private mesh for the ship's trail.
        Mesh trailMesh = (Mesh)field("trailMesh");

        Vector3f start = shipLocation();
        // Counted before thrusting, so the growth from this flight can be measured.
        int startTriangles = call(trailMesh::getTriangleCount);
        key(KeyInput.KEY_W, true);
        // Thrust 1, jets on the ship's model and shown, thrust sound playing.
        assertArrayEquals(new Object[] { 1.0, true, Spatial.CullHint.Inherit, AudioSource.Status.Playing },
                          thrustState());
        // Main hung the jets 25 px below the centre of its 99x75 hull; the model's hull, in world
        // units, has its corner at the origin
        Vector3f jetsAt = call(() -> ((Node)field("jets")).getLocalTranslation().clone());
        // At 10 px a unit: half of 99 px gives 4.95, and 37.5 - 25 = 12.5 px gives 1.25.
        assertEquals(0, jetsAt.distance(new Vector3f(4.95f, 1.25f, -1)), 1e-4);
        // Two seconds of full thrust.
        Thread.sleep(2000);
        key(KeyInput.KEY_W, false);
        // Thrust back to 0; the jets stay on the model but hidden, and the sound is stopped.
        assertArrayEquals(new Object[] { 0.0, true, Spatial.CullHint.Always, AudioSource.Status.Stopped },
                          thrustState());

        // From rest, 2 s at 5 units/s² moves it 10 units along its nose (+y)
        Vector3f moved = shipLocation().subtract(start);
        // The nose points along +y from the start, so there is no sideways move.
        assertEquals(0, moved.x, 0.01);
        // Only a lower bound, since how long the key is held depends on frame timing.
        assertTrue("moved " + moved, moved.y > 8);

        // The trail gained more than ten triangles over the flight.
        assertTrue(call(trailMesh::getTriangleCount) > startTriangles + 10);
        // Index 3 is the alpha of the first vertex's RGBA colour.
        float startAlpha = call(() -> ((FloatBuffer)trailMesh.getBuffer(VertexBuffer.Type.Color).getData()).get(3));
        // The trail's oldest point has not faded out.
        assertTrue("trail start alpha " + startAlpha, startAlpha > 0);
    }

    @Test
    public void modelsComeBackOnceWhenModelStateIsEnabledAgain() throws Exception {
        ModelState models = app.getStateManager().getState(ModelState.class);
        // Switched on the render thread, where the app states run.
        call(() -> { models.setEnabled(false); return null; });
        frames(2);
        call(() -> { models.setEnabled(true); return null; });
        frames(2);
        // 26 children again, so enabling adds no model twice.
        assertEquals(26, (int)call(((Node)app.getGuiNode().getChild("gameField"))::getQuantity));
        // And every model is back at its entity's Position.
        assertEquals(26, modelPlaces().size());
    }
}
