package com.zalvizo.animemusic.views.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.Helper;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.fabric.EventLog;

/**
 * Asks for a store rating. The screens show it once the rate-dialog show-at time has passed, so
 * each choice sets that time: Rate and Never put it out of reach, Later moves it a day ahead.
 */
public class RateDialog extends AlertDialog {

    public static final long LATER_DELAY_MS = 24 * 60 * 60 * 1000L;

    public RateDialog(Context context) {
        super(context);
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(context);
        setTitle(R.string.dialog_rate_title);
        setMessage(context.getString(R.string.dialog_rate_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_rate_ok_button), (dialog, which) -> {
            EventLog.rateDialogOk(context);
            prefs.saveKeyRateDialogShowAt(Long.MAX_VALUE);
            Helper.goToApp(context, context.getPackageName(), false);
        });
        setButton(BUTTON_NEUTRAL, context.getString(R.string.dialog_rate_later_button), (dialog, which) -> {
            EventLog.rateDialogLater(context);
            prefs.saveKeyRateDialogShowAt(System.currentTimeMillis() + LATER_DELAY_MS);
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_rate_never_button), (dialog, which) -> {
            EventLog.rateDialogNever(context);
            prefs.saveKeyRateDialogShowAt(Long.MAX_VALUE);
        });
    }

    @Override
    public void show() {
        super.show();
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(getContext());
        prefs.saveKeyRateDialogShowCount(prefs.getKeyRateDialogShowCount() + 1);
    }
}
