/*
 * Holds one permission name string as a constant, referenced through Manifest.permission.
 */
package com.ea.nimble;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ea.gp.bejeweledskies.permission.C2D_MESSAGE";
    }
}
