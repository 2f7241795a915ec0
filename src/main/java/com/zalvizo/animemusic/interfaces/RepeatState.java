/*
 * Maps repeat off, repeat one and repeat all to the ints 0, 1 and 2 and back again.
 */
package com.zalvizo.animemusic.interfaces;

public enum RepeatState {
    REPEAT_OFF(0),
    REPEAT_ONE(1),
    REPEAT_ALL(2);

    private int value = 0;

    RepeatState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown ints fall back to REPEAT_OFF, so a stored 3 reads as repeat off.
     */
    public static RepeatState valueOf(int value) {
        switch (value) {
            case 0:
                return REPEAT_OFF;
            case 1:
                return REPEAT_ONE;
            case 2:
                return REPEAT_ALL;
            default:
                return REPEAT_OFF;
        }
    }
}
