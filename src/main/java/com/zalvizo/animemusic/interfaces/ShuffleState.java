/*
 * Maps shuffle off and on to the ints 0 and 1 and back again.
 */
package com.zalvizo.animemusic.interfaces;

public enum ShuffleState {
    SHUFFLE_OFF(0),
    SHUFFLE_ON(1);

    private int value = 0;

    ShuffleState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only 1 maps to SHUFFLE_ON; 0 and every other int give SHUFFLE_OFF.
     */
    public static ShuffleState valueOf(int value) {
        switch (value) {
            case 0:
                return SHUFFLE_OFF;
            case 1:
                return SHUFFLE_ON;
            default:
                return SHUFFLE_OFF;
        }
    }
}
