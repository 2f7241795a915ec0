/*
 * Reroutes a MediaControllerCompat's transport controls in tests. bridge swaps the controller's
 * private mImpl for a dynamic proxy of the impl interface. The proxy returns one
 * HostTransportControls for getTransportControls and forwards every other call to the original
 * impl. Each override then calls the matching MediaSessionCompat.Callback method with the same
 * arguments, on the calling thread. TransportControls obtained before bridge runs are separate
 * objects and keep going through the old impl, so bridge must run before the code under test
 * fetches its controls.
 */
package android.support.v4.media.session;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.RatingCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The host's part of a media session: Robolectric's session service does not pass transport
 * controls on to the session, so these hand each call to the session's callback, as Android's
 * session service would.
 */
public class HostTransportControls extends MediaControllerCompat.TransportControls {

    /**
     * Every override forwards to this session callback, the single target of all controls made by
     * one bridge call.
     */
    private final MediaSessionCompat.Callback callback;

    /**
     * Private, so instances come only from bridge.
     */
    private HostTransportControls(MediaSessionCompat.Callback callback) {
        this.callback = callback;
    }

    /** Makes the controller's getTransportControls() reach callback; the rest of it is unchanged. */
    public static void bridge(MediaControllerCompat controller, MediaSessionCompat.Callback callback) throws Exception {
        // mImpl is private in MediaControllerCompat, so it is read and replaced through
        // reflection.
        Field implField = MediaControllerCompat.class.getDeclaredField("mImpl");
        implField.setAccessible(true);
        Object impl = implField.get(controller);
        HostTransportControls controls = new HostTransportControls(callback);
        // The nested impl interface is loaded by its binary name, with $ for the nested type. The
        // proxy must implement it, or the set into mImpl fails its runtime type check.
        Class<?> type = Class.forName("android.support.v4.media.session.MediaControllerCompat$MediaControllerImpl");
        implField.set(controller, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Every getTransportControls call returns the same controls object made above.
            if (method.getName().equals("getTransportControls")) return controls;
            try {
                // Lets the reflective call through even where the impl's method is not public to
                // this class.
                method.setAccessible(true);
                return method.invoke(impl, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper, so callers see the impl's own exception just as
                // a direct call would throw it.
                throw e.getCause();
            }
        }));
    }

    @Override public void prepare() { callback.onPrepare(); }
    @Override public void prepareFromMediaId(String id, Bundle extras) { callback.onPrepareFromMediaId(id, extras); }
    @Override public void prepareFromSearch(String query, Bundle extras) { callback.onPrepareFromSearch(query, extras); }
    @Override public void prepareFromUri(Uri uri, Bundle extras) { callback.onPrepareFromUri(uri, extras); }
    @Override public void play() { callback.onPlay(); }
    @Override public void playFromMediaId(String id, Bundle extras) { callback.onPlayFromMediaId(id, extras); }
    @Override public void playFromSearch(String query, Bundle extras) { callback.onPlayFromSearch(query, extras); }
    @Override public void playFromUri(Uri uri, Bundle extras) { callback.onPlayFromUri(uri, extras); }
    @Override public void skipToQueueItem(long id) { callback.onSkipToQueueItem(id); }
    @Override public void pause() { callback.onPause(); }
    @Override public void stop() { callback.onStop(); }
    @Override public void seekTo(long pos) { callback.onSeekTo(pos); }
    @Override public void fastForward() { callback.onFastForward(); }
    @Override public void skipToNext() { callback.onSkipToNext(); }
    @Override public void rewind() { callback.onRewind(); }
    @Override public void skipToPrevious() { callback.onSkipToPrevious(); }
    @Override public void setRating(RatingCompat rating) { callback.onSetRating(rating); }
    @Override public void setRating(RatingCompat rating, Bundle extras) { callback.onSetRating(rating, extras); }
    @Override public void setCaptioningEnabled(boolean enabled) { callback.onSetCaptioningEnabled(enabled); }
    @Override public void setRepeatMode(int mode) { callback.onSetRepeatMode(mode); }
    @Override public void setShuffleMode(int mode) { callback.onSetShuffleMode(mode); }
    /**
     * This overload passes only the action's string, so both sendCustomAction forms reach
     * onCustomAction the same way.
     */
    @Override public void sendCustomAction(PlaybackStateCompat.CustomAction action, Bundle args) { callback.onCustomAction(action.getAction(), args); }
    @Override public void sendCustomAction(String action, Bundle args) { callback.onCustomAction(action, args); }
}
