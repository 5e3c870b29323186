/*
 * Reads the player type from the app's private preferences, falling back to STREAM when none is
 * saved.
 */
package com.ixlerel.dev500880.app742909;

import android.content.Context;

/** The player settings kept in preferences. */
public final class PodcastPreferences {
    private static final String PREFS_NAME = "com.ixlerel.dev500880.app742909.PodcastPreferences";

    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(Context context) {
        String name = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name());
        // A saved name that is not a PlayerType constant throws IllegalArgumentException.
        return PlayerType.valueOf(name);
    }
}
