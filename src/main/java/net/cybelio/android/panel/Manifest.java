/*
 * Keeps the C2D_MESSAGE permission name as a constant that code can refer to.
 */
package net.cybelio.android.panel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.cybelio.android.panel.permission.C2D_MESSAGE";
    }
}
