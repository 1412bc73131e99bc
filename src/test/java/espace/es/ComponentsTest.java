/*
 * Checks BodyPosition's frame lookup and PositionTransition's interpolation using small integer
 * times. Also checks that NamedType equality follows both class and string id.
 */
package espace.es;

import com.jme3.math.Vector3f;
import com.simsilica.es.EntityData;
import com.simsilica.es.base.DefaultEntityData;

import espace.mathd.Quatd;
import espace.mathd.Vec3d;
import espace.trans.PositionTransition;

import org.junit.Test;

import static org.junit.Assert.*;

public class ComponentsTest {

    /**
     * A facing turned angle radians about the z axis, built the way PhysicsSystem builds it.
     */
    private static Quatd turned( double angle ) {
        return new Quatd().fromAngleNormalAxis(angle, new Vec3d(0, 0, 1));
    }

    @Test
    public void transitionInterpolatesAndClamps() {
        BodyPosition pos = new BodyPosition(4, 100, new Vec3d(0, 0, 0), turned(0));
        // A history of one frame has no length and stands at its end
        assertEquals(new Vector3f(0, 0, 0), pos.getFrame(50).getPosition(50, false));

        // Adds the span 100 to 200, so time 150 is halfway: location (5, 10, 0) and half the 1
        // radian turn.
        pos.addFrame(200, new Vec3d(10, 20, 0), turned(1));
        PositionTransition frame = pos.getFrame(150);
        assertEquals(new Vector3f(5, 10, 0), frame.getPosition(150, true));
        assertEquals(0.5f, frame.getRotation(150, true).toAngleAxis(new Vector3f()), 1e-5f);

        assertEquals(new Vector3f(10, 20, 0), frame.getPosition(300, true));
        // Unclamped, time 300 is part 2 of the span, so the move doubles to (20, 40, 0).
        assertEquals(new Vector3f(20, 40, 0), frame.getPosition(300, false));
        // Time 0 clamps to part 0, the start of the span.
        assertEquals(new Vector3f(0, 0, 0), frame.getPosition(0, true));
        assertEquals(1, frame.getRotation(300, true).toAngleAxis(new Vector3f()), 1e-5f);
    }

    @Test
    public void getFrameFindsTheSpanOrTheNearestEnd() {
        BodyPosition pos = new BodyPosition(3, 0, new Vec3d(0, 0, 0), turned(0));
        // With a size of three, the third added frame overwrites the resting frame at time 0.
        for( int i = 1; i <= 3; i++ ) {
            pos.addFrame(i * 10, new Vec3d(i, 0, 0), turned(0));
        }
        // Three frames are kept: 0-10, 10-20 and 20-30
        assertEquals(1.5f, pos.getFrame(15).getPosition(15, false).x, 1e-5f);
        // Searching back from the newest frame, the lookup stops at 10-20 since its start is not
        // after 10, giving its start x of 1.
        assertEquals(1f, pos.getFrame(10).getPosition(10, false).x, 1e-5f);
        // Before the history the oldest frame, after it the newest
        assertEquals(0f, pos.getFrame(-5).getPosition(-5, true).x, 1e-5f);
        assertEquals(3f, pos.getFrame(40).getPosition(40, true).x, 1e-5f);
        // Unclamped, time 40 is part 2 of the 20-30 frame, carrying x from 2 on to 4.
        assertEquals(4f, pos.getFrame(40).getPosition(40, false).x, 1e-5f);
    }

    @Test
    public void typesWithTheSameNameAreEqual() {
        EntityData ed = new DefaultEntityData();
        // getStringId with true adds the name only once, so both calls get the same id.
        assertEquals(ModelType.create("meteorBrown_big1", ed), ModelType.create("meteorBrown_big1", ed));
        assertEquals(ModelType.create("meteorBrown_big1", ed).hashCode(),
                     ModelType.create("meteorBrown_big1", ed).hashCode());
        assertNotEquals(ModelType.create("meteorBrown_big1", ed), ModelType.create("meteorBrown_big2", ed));
        // The ids match but the classes differ, and equals compares getClass().
        assertNotEquals(ModelType.create("meteorBrown_big1", ed), ShapeType.create("meteorBrown_big1", ed));
        assertEquals("meteorBrown_big2", ModelType.create("meteorBrown_big2", ed).getType(ed));
    }
}
