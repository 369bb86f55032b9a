/*
 * Holds the app's custom message permission name as a string constant.
 */
package br.com.tortevio.racco;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.tortevio.racco.permission.C2D_MESSAGE";
    }
}
