package espace.mathd;

import com.jme3.math.Quaternion;

/**
 *  A double precision rotation quaternion, used as the facing
 *  of a Position.
 *
 */
public class Quatd {

    public double x;
    public double y;
    public double z;
    /**
     * w starts at 1 so a new Quatd is the identity rotation.
     */
    public double w = 1;

    public Quatd() {
    }

    /**
     *  Sets this to the rotation by angle radians around the
     *  given unit length axis.
     */
    public Quatd fromAngleNormalAxis( double angle, Vec3d axis ) {
        // Half angles: a quarter turn about z gives z and w both about 0.7071.
        double s = Math.sin(angle * 0.5);
        x = axis.x * s;
        y = axis.y * s;
        z = axis.z * s;
        w = Math.cos(angle * 0.5);
        return this;
    }

    public Quaternion toQuaternion() {
        return new Quaternion((float)x, (float)y, (float)z, (float)w);
    }
}
