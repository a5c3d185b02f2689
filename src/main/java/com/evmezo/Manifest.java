/*
 * Holds a single permission-name string constant for the app.
 */
package com.evmezo;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
