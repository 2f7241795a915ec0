package com.zalvizo.animemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.HostTransportControls;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import com.google.firebase.FirebaseApp;
import com.zalvizo.animemusic.network.RetrofitClient;
import com.zalvizo.animemusic.service.AudioPlayerService;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import server.BackendServer;

/**
 * What Android (the host) does around the app and Robolectric leaves out: the backend stand-in and
 * the setting that points the app at it, Firebase's init provider, the bound player service and its
 * session's transport controls, audio output that takes a track's length to play, and running the
 * main thread in step with real time.
 */
public final class Host {

    private Host() {
    }

    /** Starts the backend stand-in, points the app at it and does the platform's start-up steps. */
    public static BackendServer start() throws Exception {
        BackendServer backend = BackendServer.start(BackendServer.DATA);
        System.setProperty(RetrofitClient.BACKEND_URL_PROPERTY, backend.url());
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        // View animations advance as Android draws frames, not on a timer of their own: the mini
        // player's endless spin must not keep the main thread busy.
        ShadowView.setUseRealViewAnimations(true);
        // One process per test: singletons made in an earlier test point at its application.
        clearStatic("com.zalvizo.animemusic.utils.SharedPreferenceHelper", "mSharedPrefs");
        clearStatic("com.zalvizo.animemusic.utils.ads.AdManager", "instance");
        clearStatic("com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance");
        clearStatic("org.greenrobot.eventbus.EventBus", "defaultInstance");
        return backend;
    }

    /** Creates AudioPlayerService and lets the app's MediaBrowserCompat bind to it. */
    public static AudioPlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /** Once the activity has connected, its controller's transport controls reach the service's session. */
    public static void bridgeControls(Activity activity, AudioPlayerService service) throws Exception {
        runUntil(() -> MediaControllerCompat.getMediaController(activity) != null, 10_000);
        HostTransportControls.bridge(MediaControllerCompat.getMediaController(activity),
                (android.support.v4.media.session.MediaSessionCompat.Callback) field(service, "mMediaSessionCallback"));
    }

    /** Starts the activity that the app last asked for, as Android would. */
    public static Activity followStartedActivity() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main thread, its clock moving with real time, until condition holds; false on timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        long step = 20;
        while (System.currentTimeMillis() < end) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
            // The clock moves on by the real time that this step took, however busy the machine.
            step = System.currentTimeMillis() - start;
        }
        return condition.getAsBoolean();
    }

    /** Runs what the main thread has queued now, such as a dialog button's click. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, if one is showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts a person sees on the window of the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void clearStatic(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Android's audio output plays what it is given at the track's sample rate. Robolectric's counts
     * every frame written as played at once, so a song ended as soon as it was buffered. This one
     * plays on Android's clock (the one runUntil moves) and takes no more than its buffer holds.
     * Tests that play audio name it in their @Config.
     */
    @Implements(AudioTrack.class)
    public static class ClockedAudioTrack extends ShadowAudioTrack {

        @RealObject
        private AudioTrack track;
        private long playedNs;
        private long playingSinceNs = -1;

        @Override
        @Implementation
        protected void play() {
            super.play();
            playingSinceNs = SystemClock.elapsedRealtimeNanos();
        }

        @Implementation
        protected void native_pause() {
            head();
            playingSinceNs = -1;
        }

        @Override
        @Implementation
        protected void flush() {
            super.flush();
            playedNs = 0;
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            return (int) head();
        }

        @Override
        @Implementation
        protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
            return super.native_write_byte(data, offset, writable(size), format, blocking);
        }

        @Override
        @Implementation
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            return super.native_write_native_bytes(data, position, writable(size), format, blocking);
        }

        /** Frames played: the time spent playing at the sample rate, waiting where the written frames end. */
        private long head() {
            if (playingSinceNs >= 0) {
                long now = SystemClock.elapsedRealtimeNanos();
                playedNs += now - playingSinceNs;
                playingSinceNs = now;
            }
            long written = super.getPlaybackHeadPosition();
            long played = playedNs * track.getSampleRate() / 1_000_000_000L;
            if (played <= written) return played;
            playedNs = written * 1_000_000_000L / track.getSampleRate();
            return written;
        }

        private int writable(int bytes) {
            long free = native_get_buffer_size_frames() - (super.getPlaybackHeadPosition() - head());
            return (int) Math.min(bytes, Math.max(0, free) * track.getFormat().getFrameSizeInBytes());
        }
    }
}
