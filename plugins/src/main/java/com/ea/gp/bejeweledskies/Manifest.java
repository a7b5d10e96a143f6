/*
 * Holds one permission name as a compile-time constant, inlined wherever it is referenced.
 */
package com.ea.gp.bejeweledskies;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ea.gp.bejeweledskies.permission.C2D_MESSAGE";
    }
}
