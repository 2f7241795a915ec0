package com.zalvizo.animemusic.models.event;

/**
 * Posted on the default EventBus when the user's stored playlists or songs change.
 */
public class AppUpdateEvent {

    public enum UpdateAction {
        UPDATE_SONG
    }

    private UpdateAction action;

    public UpdateAction getAction() {
        return action;
    }

    public void setAction(UpdateAction action) {
        this.action = action;
    }
}
