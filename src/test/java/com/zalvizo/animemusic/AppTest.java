package com.zalvizo.animemusic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvizo.animemusic.models.event.PlayerEvent;
import com.zalvizo.animemusic.service.AudioPlayerService;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.splash.SplashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import server.BackendServer;

/**
 * Each test starts the backend stand-in and the platform's part, and can start the app from its
 * launcher activity as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Host.ClockedAudioTrack.class)
public abstract class AppTest {

    protected BackendServer backend;
    protected AudioPlayerService service;

    /** The actions of the PlayerEvents the service posted, in order. */
    protected final List<PlayerEvent.PlayerAction> playerEvents = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startHost() throws Exception {
        backend = Host.start();
        service = Host.bindPlayerService();
        // Host.start has cleared EventBus's default instance, so registering now subscribes to the
        // fresh bus the app will also get.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopHost() {
        // Null if startHost failed before binding the service.
        if (service != null) service.onDestroy();
        backend.stop();
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        playerEvents.add(event.getAction());
    }

    protected SplashActivity launchSplash() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Starts the app from SplashActivity and returns the MainActivity it opens, connected to the player. */
    protected MainActivity launchMain() throws Exception {
        launchSplash();
        // The lambda cannot assign a captured local, so the activity passes out through this
        // one-slot array.
        Activity[] next = new Activity[1];
        assertTrue("MainActivity opens", Host.runUntil(() -> {
            try {
                // Each poll starts the activity the app last queued, if any; this stays null until
                // the splash asks for one.
                next[0] = Host.followStartedActivity();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so any exception is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return next[0] != null;
        }, 20_000));
        MainActivity main = (MainActivity) next[0];
        // bridgeControls first waits for MainActivity's controller to exist, and only then
        // reroutes its controls.
        Host.bridgeControls(main, service);
        return main;
    }

    protected static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Waits up to 15 s; on timeout it returns the condition's last result.
        return Host.runUntil(condition, 15_000);
    }

    /** The shown list of the screen: the last laid-out RecyclerView in the view's tree. */
    protected static RecyclerView list(View root) {
        RecyclerView found = null;
        // A shown RecyclerView is returned without searching inside it. Lists that are not shown
        // are skipped, because isShown is false for them.
        if (root instanceof RecyclerView && root.isShown()) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView inner = list(((ViewGroup) root).getChildAt(i));
                // Later children overwrite earlier finds, so of two shown sibling lists the later
                // one in child order wins.
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    protected static boolean shows(Activity activity, String text) {
        return Host.visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }

    /** The row of a list whose texts include text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached children are searched, so rows scrolled off screen cannot match. Tests
            // scroll before clicking such rows.
            if (Host.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + " in " + Host.visibleTexts(list));
    }

    /** Clicks the row of a list whose texts include text. */
    protected static void clickRow(RecyclerView list, String text) {
        View row = row(list, text);
        // The click target is view_root if the row has one, else main_content, else the row
        // itself.
        View clickable = row.findViewById(R.id.view_root) != null ? row.findViewById(R.id.view_root)
                : row.findViewById(R.id.main_content) != null ? row.findViewById(R.id.main_content) : row;
        clickable.performClick();
    }

    /** Opens the row's menu and picks the item. */
    protected static void rowMenu(RecyclerView list, String text, int itemId) {
        row(list, text).findViewById(R.id.btn_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item found by id, as if it had been tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window, not only the content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
