package com.zalvizo.animemusic.interfaces;

/**
 * Integer codes 0 to 6 map to the kinds of list a screen shows. Fragments pass the code through
 * their arguments.
 */
public enum PlaylistType {
    PLAYLIST_FEATURE(0),
    PLAYLIST_GENRES(1),
    PLAYLIST_BEST(2),
    PLAYLIST_NEW_SONG(3),
    PLAYLIST_SONG_ONLINE(4),
    PLAYLIST_SONG_SEARCH(5),
    PLAYLIST_SONG_OFFLINE(6);

    private int value = 0;

    PlaylistType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PlaylistType valueOf(int value) {
        for (PlaylistType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Unknown codes fall back to the featured list.
        return PLAYLIST_FEATURE;
    }
}
