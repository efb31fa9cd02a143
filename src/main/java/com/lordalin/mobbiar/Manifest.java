/*
 * Holds permission name strings as static constants in a nested class, so other code can refer to
 * them by field.
 */
package com.lordalin.mobbiar;

public final class Manifest {

    public static final class permission {

        public final static String MAPS_RECEIVE = "com.lordalin.mobbi.permission.MAPS_RECEIVE";
        public final static String C2D_MESSAGE = "com.lordalin.mobbiar.permission.C2D_MESSAGE";
    }

}
