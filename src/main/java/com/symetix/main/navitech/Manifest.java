/*
 * Holds the app's cloud-to-device messaging permission name as a string constant.
 */
package com.symetix.main.navitech;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.symetix.navitech.gcm.permission.C2D_MESSAGE";
    }
}
