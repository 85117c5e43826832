/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package ir.teldavex.EmamRezaClock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ir.teldavex.EmamRezaClock.permission.C2D_MESSAGE";
    }
}
