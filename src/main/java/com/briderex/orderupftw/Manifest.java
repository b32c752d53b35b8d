package com.briderex.orderupftw;

/**
 * Holds the push permission name as a constant prefixed with this package name.
 */
public final class Manifest {
    public static final class permission {
        /** Permission to receive push notification messages
         */
        public static final String C2D_MESSAGE="com.briderex.orderupftw.permission.C2D_MESSAGE";
    }
}
