/*
 * Declares one permission name constant, read as Manifest.permission.C2D_MESSAGE from this
 * package.
 */
package com.valvizo.BejeweledSkies.AndroidPlugins;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ea.gp.bejeweledskies.permission.C2D_MESSAGE";
    }
}
