/*
 * Holds a single permission name string as a constant for app code.
 */
package com.pelnotra.mp3player;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.mp3player.sensormusicplayer.musicplayer.permission.C2D_MESSAGE";
    }
}
