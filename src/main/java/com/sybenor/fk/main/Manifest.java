/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.sybenor.fk.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sybenor.fk.main.permission.C2D_MESSAGE";
    }
}
