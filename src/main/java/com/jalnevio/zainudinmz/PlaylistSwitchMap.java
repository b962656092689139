package com.jalnevio.zainudinmz;

final class PlaylistSwitchMap {

    /**
     * Each array maps an enum ordinal to a fixed case number from 1; a missing constant leaves its
     * slot 0, the default case.
     */
    static final int $SwitchMap$com$jalnevio$zainudinmz$ShuffleMode[];
    static final int $SwitchMap$com$jalnevio$zainudinmz$PlaylistStatus[];
    static final int $SwitchMap$com$jalnevio$zainudinmz$PlayerState[];
    static final int $SwitchMap$com$jalnevio$zainudinmz$RepeatMode[];

    static  {
        $SwitchMap$com$jalnevio$zainudinmz$ShuffleMode = new int[PlayOrder.values().length];
        try {
            $SwitchMap$com$jalnevio$zainudinmz$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex1) {  }
        try {
            $SwitchMap$com$jalnevio$zainudinmz$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        $SwitchMap$com$jalnevio$zainudinmz$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$jalnevio$zainudinmz$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex2) {  }
        try {
            $SwitchMap$com$jalnevio$zainudinmz$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex1) {  }
        try {
            $SwitchMap$com$jalnevio$zainudinmz$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
        $SwitchMap$com$jalnevio$zainudinmz$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$jalnevio$zainudinmz$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex3) {  }
        try {
            $SwitchMap$com$jalnevio$zainudinmz$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex2) {  }
        try {
            $SwitchMap$com$jalnevio$zainudinmz$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex1) {  }
        try {
            $SwitchMap$com$jalnevio$zainudinmz$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {  }
        $SwitchMap$com$jalnevio$zainudinmz$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$jalnevio$zainudinmz$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex2) {  }
        try {
            $SwitchMap$com$jalnevio$zainudinmz$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex1) {  }
        try {
            $SwitchMap$com$jalnevio$zainudinmz$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
    }
}
