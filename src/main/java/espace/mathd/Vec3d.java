/*
 * A mutable double vector whose Local methods change it in place and return it so calls can chain.
 * toVector3f narrows it to floats for jME.
 */
package espace.mathd;

import com.jme3.math.Vector3f;

/**
 *  A double precision 3D vector for the simulation's locations,
 *  velocities and impulses.
 *
 */
public class Vec3d {

    public double x;
    public double y;
    public double z;

    public Vec3d() {
    }

    public Vec3d( double x, double y, double z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3d normalizeLocal() {
        double length = Math.sqrt(x * x + y * y + z * z);
        // A zero vector is left as it is; scaling by 1 / 0 would turn its components into NaN.
        if( length != 0 ) {
            multLocal(1 / length);
        }
        return this;
    }

    public Vec3d multLocal( double scale ) {
        x *= scale;
        y *= scale;
        z *= scale;
        return this;
    }

    public Vector3f toVector3f() {
        return new Vector3f((float)x, (float)y, (float)z);
    }

    @Override
    public String toString() {
        return "Vec3d[" + x + ", " + y + ", " + z + "]";
    }
}
