package com.zalvizo.animemusic.models.event;

/**
 * Posted on the default EventBus by AudioPlayerService. Position and duration are in ms and are
 * set for UPDATE_POSITION.
 */
public class PlayerEvent {

    public enum PlayerAction {
        ON_START,
        ON_PREPARED,
        ON_PLAY,
        ON_PAUSE,
        UPDATE_POSITION
    }

    private PlayerAction action;
    private long position;
    private long duration;

    public PlayerAction getAction() {
        return action;
    }

    public void setAction(PlayerAction action) {
        this.action = action;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
