package espace.trans;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 *  A move from one timed location and facing to the next.  Times
 *  are System.nanoTime() values.
 *
 */
public class PositionTransition {

    /**
     * Start and end values are kept by reference and never changed here.
     */
    private final long startTime;
    private final Vector3f startPos;
    private final Quaternion startRot;
    private final long endTime;
    private final Vector3f endPos;
    private final Quaternion endRot;

    public PositionTransition( long startTime, Vector3f startPos, Quaternion startRot,
                               long endTime, Vector3f endPos, Quaternion endRot ) {
        this.startTime = startTime;
        this.startPos = startPos;
        this.startRot = startRot;
        this.endTime = endTime;
        this.endPos = endPos;
        this.endRot = endRot;
    }

    /**
     *  Returns the transition that carries on from the end of this one
     *  to the given time, location and facing.
     */
    public PositionTransition next( long time, Vector3f pos, Quaternion rot ) {
        // Starts at this one's end, so frames in a row meet without a gap.
        return new PositionTransition(endTime, endPos, endRot, time, pos, rot);
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     *  Returns how far the time is along this transition, 0 at its start
     *  and 1 at its end.  Clamped, times outside it give the nearest end;
     *  unclamped they extrapolate.  A transition with no length is at its end.
     */
    protected float getPart( long time, boolean clamp ) {
        // Covers a BodyPosition's first frame, whose start and end times are equal.
        if( endTime <= startTime ) {
            return 1;
        }
        // Start 100, end 200: time 150 gives 0.5, and time 300 gives 2 unclamped or 1 clamped.
        double part = (double)(time - startTime) / (endTime - startTime);
        if( clamp ) {
            part = Math.max(0, Math.min(1, part));
        }
        return (float)part;
    }

    public Vector3f getPosition( long time, boolean clamp ) {
        // Linear between the positions; a part of 2 carries the move on to twice its length.
        return new Vector3f().interpolateLocal(startPos, endPos, getPart(time, clamp));
    }

    public Quaternion getRotation( long time, boolean clamp ) {
        // Spherical interpolation between the facings by the same part as the position.
        return new Quaternion().slerp(startRot, endRot, getPart(time, clamp));
    }
}
