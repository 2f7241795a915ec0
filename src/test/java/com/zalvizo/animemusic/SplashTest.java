/*
 * Launches the app's start-up against the test backend and checks what it leaves behind. That
 * covers configs saved to shared preferences, the open counter, language choice from a remote
 * flag, the offline and maintenance dialogs, and retries after failed config or remote-config
 * requests. Results are read back through SharedPreferenceHelper, the backend's request log, the
 * dialog Host reports as shown, and the next activity Robolectric records as started. Backend data
 * is changed before each launch, because start-up reads it while the splash runs.
 */
package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zalvizo.animemusic.interfaces.MyLanguage;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.splash.SplashActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** J1 start and J2 maintenance, from the launcher activity. */
public class SplashTest extends AppTest {

    /**
     * Reads preferences through the same getInstance the app uses, so assertions see what start-up
     * saved.
     */
    private SharedPreferenceHelper prefs() {
        return SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startSavesConfigsCountsTheOpenKeepsLanguageAndOpensMain() throws Exception {
        // By the time launchMain returns, start-up has stored the backend's configs and counted
        // one open.
        MainActivity main = launchMain();
        Configs configs = prefs().getConfigs();
        assertEquals("backend-token", configs.getAccessToken());
        assertEquals(1, prefs().getNumberOfAppOpen());
        // First launch keeps the system language; no remote flag localises English.
        assertEquals(MyLanguage.ENGLISH, prefs().getInitLanguageCode());
        assertFalse(prefs().getIsAbleToChangeLang());
        // The app name is checked against the English resources.
        assertEquals("Anime Music", main.getString(R.string.app_name));
    }

    @Test
    public void remoteFlagLocalisesTheSystemLanguageElseEnglish() throws Exception {
        // Set before launching, so this first launch records Japanese as the initial language.
        Locale.setDefault(new Locale("ja", "JP"));
        launchMain();
        // With the remote flag as the backend serves it by default, the system language is applied
        // and language changes are allowed.
        assertEquals(MyLanguage.JAPANESE, prefs().getCurrentLanguageCode());
        assertTrue(prefs().getIsAbleToChangeLang());
        assertEquals("ja", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A later start with the flag off applies English; the first-launch language stays.
        backend.remoteConfig().addProperty("isJa", "false");
        // Second launch in the same test, which is why the open counter reaches 2.
        launchMain();
        assertEquals(MyLanguage.JAPANESE, prefs().getInitLanguageCode());
        assertFalse(prefs().getIsAbleToChangeLang());
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(2, prefs().getNumberOfAppOpen());
    }

    @Test
    public void offlineShowsErrorDialogWhoseRetryChecksAgain() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        android.net.NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Clearing the active network makes the device look offline before the splash starts.
        connectivity.setActiveNetworkInfo(null);
        launchSplash();
        SweetAlertDialog dialog = (SweetAlertDialog) Host.shownDialog();
        assertNotNull(dialog);
        assertEquals("No Internet Connection", dialogTitle(dialog));
        // While offline, no request reaches the backend at all.
        assertTrue(backend.requests.isEmpty());

        // The saved network info is restored before retry is tapped, so the recheck finds a
        // connection and main opens.
        connectivity.setActiveNetworkInfo(network);
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(waitFor(() -> startedMain() != null));
    }

    @Test
    public void maintenanceFlagShowsServerTextAndOpensTheAction() throws Exception {
        backend.configs().addProperty("is_on_maintain", 1);
        backend.configs().addProperty("url_action", "https://example.org/update");
        SplashActivity splash = launchSplash();
        assertTrue(waitFor(() -> Host.shownDialog() != null));
        SweetAlertDialog dialog = (SweetAlertDialog) Host.shownDialog();
        assertEquals("We are upgrading the servers. Please come back in an hour.",
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        // Confirming should open url_action in an ACTION_VIEW intent started from the splash.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/update", opened.getDataString());
        // Under maintenance, the configs are never saved to preferences.
        assertNull(prefs().getConfigs());
    }

    @Test
    public void maintainedVersionShowsDialogWhoseButtonClosesWithoutAction() throws Exception {
        // This version_maintain list leads to the maintained-version dialog; confirming it
        // finishes the splash and does not start main.
        backend.configs().addProperty("version_maintain", "200,249");
        SplashActivity splash = launchSplash();
        assertTrue(waitFor(() -> Host.shownDialog() != null));
        Host.shownDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(splash.isFinishing());
        assertNull(startedMain());
    }

    @Test
    public void failedConfigRequestChecksAgain() throws Exception {
        // Changing the app id the backend expects makes the config request fail. At least three
        // config requests show that the request is retried.
        backend.configs().addProperty("id", 12);
        launchSplash();
        assertTrue(waitFor(() -> backend.requests.stream().filter(r -> r.contains("config-fuckoff")).count() >= 3));
        assertNull(startedMain());
    }

    @Test
    public void failedRemoteConfigFetchChecksAgainUntilItSucceeds() throws Exception {
        // Host.field reaches the backend's private data. Removing remote_config makes the
        // remote-config request fail until the values are put back.
        JsonObject data = (JsonObject) Host.field(backend, "data");
        JsonElement values = data.remove("remote_config");
        launchSplash();
        assertTrue(waitFor(() -> backend.requests.stream().filter(r -> r.equals("GET /remote-config")).count() >= 2));
        assertNull(startedMain());
        data.add("remote_config", values);
        assertTrue(waitFor(() -> startedMain() != null));
    }

    @Test
    public void firebaseConfigReplacesTokenAndAdType() throws Exception {
        // With is_firebase_config on, the access token and the rectangle ad type come from Remote
        // Config instead of the backend configs.
        backend.configs().addProperty("is_firebase_config", 1);
        launchMain();
        assertEquals("remote-token", prefs().getConfigs().getAccessToken());
        assertEquals("native", prefs().getConfigs().getAdRectType());
    }

    /**
     * Reads the title text view from the SweetAlert dialog's layout.
     */
    private static String dialogTitle(SweetAlertDialog dialog) {
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    /**
     * Peeks, without consuming, the next activity started on the application. It returns that
     * intent only if it targets MainActivity, and null otherwise, including when nothing has been
     * started.
     */
    private static Intent startedMain() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(MainActivity.class.getName()) ? intent : null;
    }
}
