/*
 * Holds a single string constant naming the MAPS_RECEIVE permission.
 */
package com.fendetro.runalyze;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE =
                "com.fendetro.runalyze.permission.MAPS_RECEIVE";
    }
}
