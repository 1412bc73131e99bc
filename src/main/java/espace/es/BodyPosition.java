package espace.es;

import com.simsilica.es.EntityComponent;

import espace.mathd.Quatd;
import espace.mathd.Vec3d;
import espace.trans.PositionTransition;

/**
 *  A short history of a body's moves, one PositionTransition for
 *  each step of the simulation, so that the body can be drawn at
 *  any recent time.  The physics system sets one on each body and
 *  keeps adding to it, so unlike the other components it changes.
 *
 */
public class BodyPosition implements EntityComponent {

    /**
     * A ring: newest is the slot of the latest frame, count how many slots hold frames, from 1 to
     * history.length.
     */
    private final PositionTransition[] history;
    private int newest = 0;
    private int count = 1;

    /**
     *  Starts the history with the body resting at the given location and
     *  facing at the given time.
     */
    public BodyPosition( int size, long time, Vec3d location, Quatd facing ) {
        // size must be at least 1; slot 0 holds the starting frame, which has no length.
        history = new PositionTransition[size];
        history[0] = new PositionTransition(time, location.toVector3f(), facing.toQuaternion(),
                                            time, location.toVector3f(), facing.toQuaternion());
    }

    /**
     *  Adds the move from the last frame to this location and facing at
     *  the given time, dropping the oldest frame once the history is full.
     */
    public void addFrame( long time, Vec3d location, Quatd facing ) {
        PositionTransition last = history[newest];
        // With size 3 and newest at 2, the next frame goes to slot 0 over the oldest.
        newest = (newest + 1) % history.length;
        history[newest] = last.next(time, location.toVector3f(), facing.toQuaternion());
        count = Math.min(count + 1, history.length);
    }

    /**
     *  Returns the frame whose span holds the time: the newest frame for a
     *  time after it, and the oldest for a time before the history.
     */
    public PositionTransition getFrame( long time ) {
        int index = newest;
        // At most count - 1 steps back, so a time before the history stops at the oldest frame
        // kept.
        for( int i = 1; i < count; i++ ) {
            // Start times rise toward the newest, since each frame starts where the one before
            // ended.
            if( history[index].getStartTime() <= time ) {
                break;
            }
            index = (index + history.length - 1) % history.length;
        }
        return history[index];
    }
}
