/*
 * Runs one manual test that launches the app as the launcher would and reports what ends up on
 * screen. It sets up the host as AppTest does and follows the activities the splash starts, until
 * one opens or a dialog shows. It bridges MainActivity's controls, then waits for the visible
 * texts to stop changing. It then prints them and draws the top window into a PNG. topView prefers
 * a showing dialog's window, so the texts and the image both show the dialog when one is up.
 */
package com.zalvizo.animemusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.zalvizo.animemusic.service.AudioPlayerService;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * Starts the app as Android's launcher would, against the backend stand-in, runs it until the
 * screen settles, then prints the screen's visible texts and writes target/screen.png.
 * Run with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Host.ClockedAudioTrack.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        BackendServer backend = Host.start();
        AudioPlayerService service = Host.bindPlayerService();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Activity[] next = new Activity[1];
        Host.runUntil(() -> {
            try {
                next[0] = Host.followStartedActivity();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // A dialog shown instead of a started activity also ends the wait.
            return next[0] != null || Host.shownDialog() != null;
        }, 20_000);
        // If no activity was started within 20 s, or a dialog ended the wait, the splash stays the
        // screen reported.
        if (next[0] != null) screen = next[0];
        // Only MainActivity connects to the player, so only it gets its controls bridged.
        if (screen instanceof MainActivity) Host.bridgeControls(screen, service);

        // Settled: the visible texts stayed the same for two seconds.
        Activity shown = screen;
        // One-slot arrays carry the last texts and the time of their last change from one poll to
        // the next.
        String[] last = {""};
        long[] since = {System.currentTimeMillis()};
        Host.runUntil(() -> {
            String texts = String.valueOf(Host.visibleTexts(topView(shown)));
            if (!texts.equals(last[0])) {
                last[0] = texts;
                since[0] = System.currentTimeMillis();
            }
            // Each change restarts the 2 s window. After 30 s the report goes ahead with whatever
            // is showing.
            return System.currentTimeMillis() - since[0] > 2000;
        }, 30_000);

        View top = topView(screen);
        List<String> texts = Host.visibleTexts(top);
        Dialog dialog = Host.shownDialog();
        System.out.println("=== " + screen.getClass().getSimpleName() + (dialog != null ? " with a dialog" : "") + " ===");
        for (String text : texts) System.out.println(text);
        writePng(top, new File("target/screen.png"));
        System.out.println("=== written target/screen.png ===");
        backend.stop();
    }

    private static View topView(Activity activity) {
        Dialog dialog = Host.shownDialog();
        // Prefers a showing dialog's window over the activity's.
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static void endAnimations(View view) {
        // Clears the animation on each view in the tree, so nothing is left part-way when drawn.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void writePng(View view, File file) throws Exception {
        // Sized to the view's laid-out pixels: a full-screen decor view at 360dp xhdpi is 720
        // pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A drawing outside the platform's frames would freeze view animations at their start:
        // the screen is drawn as they leave it.
        endAnimations(view);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
