/*
 * Stand-in for Crashlytics Answers, which no registry here serves and whose analytics service is
 * gone: logCustom writes the event to the Android log under the tag "Answers" instead of sending
 * it.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
