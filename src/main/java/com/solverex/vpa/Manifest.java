/*
 * Constant names of the app's own permissions for cloud-to-device messages and for receiving map
 * data.
 */
package com.solverex.vpa;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.solverex.vpa.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.solverex.vpa.permission.MAPS_RECEIVE";
    }
}
