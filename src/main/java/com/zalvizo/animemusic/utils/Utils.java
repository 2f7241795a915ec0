/*
 * Stateless helpers for dates, locale, connectivity, durations and colour alpha. setAppLanguage is
 * the exception: it changes the JVM default locale and the application's resource configuration,
 * which later calls that read Locale.getDefault() then see.
 */
package com.zalvizo.animemusic.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvizo.animemusic.interfaces.MyLanguage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" timestamps. Null or unparseable text gives null.
     */
    public static Date convertString2Date(String date) {
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // Null input throws inside the try and gives null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDisplayLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * Switches the app's resources to the language; UNKNOWN keeps English.
     */
    public static void setAppLanguage(Context context, MyLanguage language) {
        String code = language == null || language == MyLanguage.UNKNOWN ? MyLanguage.ENGLISH.getCode() : language.getCode();
        Locale locale = new Locale(code);
        // Changing the default locale also changes getSystemLanguage and getDisplayLanguage
        // afterwards. They then report the app language, not the device one.
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        // The copy is edited and then applied through updateConfiguration, so the live
        // configuration is left as it was until then.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isAvailableInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives false.
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on. 185,600 ms gives "3:05".
     */
    public static String durationToString(long millis) {
        // Negative input counts as zero, and division drops the remainder. For example, 3,725,000
        // ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving "1:02:05".
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The colour with its alpha scaled by ratio, 0 giving transparent and 1 the colour's own alpha.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        // For example, alpha 255 with ratio 0.5 gives 127.5, which rounds to 128.
        int alpha = Math.round(Color.alpha(color) * ratio);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
