/*
 * Lookup tables that map the constants of PlayOrder, PlaylistStatus, PlayerState and RepeatMode to
 * small case numbers starting at 1, indexed by each constant's ordinal. Each array is sized to its
 * enum's values().length, so a constant that is not assigned here reads as 0. Each assignment has
 * its own try, so a NoSuchFieldError for one constant leaves only that slot at 0 and the others
 * still fill.
 */
package com.jalnevio.zainudinmz;

final class PlayerSwitchMap {

    /**
     * Example: PLAY_ORDER[SHUFFLE.ordinal()] holds 2.
     */
    static final int PLAY_ORDER[];
    static final int PLAYLIST_STATUS[];
    static final int PLAYER_STATE[];
    static final int REPEAT_MODE[];

    static  {
        PLAY_ORDER = new int[PlayOrder.values().length];
        try {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        // Only the three error statuses get numbers (1 to 3); every other PlaylistStatus reads 0.
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];

        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }

        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }

        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }

        // Preparing 1, Stopped 2, Playing 3, Paused 4; any other PlayerState constant stays 0.
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }

        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {  }

        // OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
    }
}
