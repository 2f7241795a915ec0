/*
 * Maps the three playback states to the ints 0, 1 and 2 and back again.
 */
package com.zalvizo.animemusic.interfaces;

public enum PlayerState {
    PLAYER_PLAYING(0),
    PLAYER_STOPPED(1),
    PLAYER_PREPARING(2);

    private int value = 0;

    PlayerState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the generated valueOf(String). Any unknown int, such as 5 or -1, gives
     * PLAYER_STOPPED.
     */
    public static PlayerState valueOf(int value) {
        switch (value) {
            case 0:
                return PLAYER_PLAYING;
            case 1:
                return PLAYER_STOPPED;
            case 2:
                return PLAYER_PREPARING;
            default:
                return PLAYER_STOPPED;
        }
    }
}
