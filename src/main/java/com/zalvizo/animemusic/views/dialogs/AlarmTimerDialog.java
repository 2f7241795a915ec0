/*
 * Builds the sleep-timer dialog around one SeekBar whose progress is the minute count. The title
 * is rebuilt from that progress on every drag and in setAlarmMinute. The two buttons read the bar
 * or only notify whatever listener setListener last stored.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.content.Context;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.Constant;

/**
 * Picks the sleep timer's minutes, 0 to Constant.MAX_ALARM_TIMER, on a seek bar. OK reports the
 * minutes; Cancel turns the timer off.
 */
public class AlarmTimerDialog extends AlertDialog {

    public interface AlarmTimerListener {
        void onOk(int minute);

        void onCancel();
    }

    private final SeekBar seekBar;
    private AlarmTimerListener listener;

    public AlarmTimerDialog(Context context) {
        super(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(Constant.MAX_ALARM_TIMER);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTitle(getContext().getString(R.string.dialog_alarm_title, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The bar gets 48 pixels of spacing on the left, top and right and none at the bottom.
        setView(seekBar, 48, 48, 48, 0);
        // The dialog opens at 30 minutes unless the caller calls setAlarmMinute afterwards.
        setAlarmMinute(30);
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_ok_button), (dialog, which) -> {
            // The minutes reported are the bar's position at the moment OK is pressed, not any
            // value passed to setAlarmMinute.
            if (listener != null) listener.onOk(seekBar.getProgress());
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_alarm_cancel_button), (dialog, which) -> {
            if (listener != null) listener.onCancel();
        });
    }

    public void setAlarmMinute(int minute) {
        seekBar.setProgress(minute);
        // The title reads the bar back rather than using the argument, so a value outside 0 to the
        // bar's max shows the clamped minute the bar actually holds.
        setTitle(getContext().getString(R.string.dialog_alarm_title, seekBar.getProgress()));
    }

    public void setListener(AlarmTimerListener listener) {
        this.listener = listener;
    }
}
