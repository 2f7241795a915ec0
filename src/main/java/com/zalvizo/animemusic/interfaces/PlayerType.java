/*
 * Maps song and radio playback to the ints 0 and 1 and back again.
 */
package com.zalvizo.animemusic.interfaces;

public enum PlayerType {
    PLAY_SONG(0),
    PLAY_RADIO(1);

    private int value = 0;

    PlayerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any int other than 0 or 1 falls back to PLAY_SONG, so 9 gives PLAY_SONG.
     */
    public static PlayerType valueOf(int value) {
        switch (value) {
            case 0:
                return PLAY_SONG;
            case 1:
                return PLAY_RADIO;
            default:
                return PLAY_SONG;
        }
    }
}
