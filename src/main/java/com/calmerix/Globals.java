package com.calmerix;

/**
 * Process-wide state shared by the screens and the player service.
 */
public class Globals {

    /**
     * Name and id of the playlist the player service holds, or a list tag (search, portfolio,
     * discovery) for a list of songs; "" when none.
     */
    public static String PLAYLIST_LOADED = "";
    public static String PLAYLIST_LOADED_ID = "";
}
