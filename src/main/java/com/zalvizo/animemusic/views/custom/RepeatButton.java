package com.zalvizo.animemusic.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.RepeatState;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

/**
 * Cycles off, one, all on each click and saves the mode, which AudioPlayerService reads at the end
 * of each track.
 */
public class RepeatButton extends AppCompatButton {

    private static final int[] LABELS = {R.string.repeat_off, R.string.repeat_one, R.string.repeat_all};

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(context);
        setText(LABELS[prefs.getRepeatState().getValue()]);
        setOnClickListener(v -> {
            RepeatState next = RepeatState.valueOf((prefs.getRepeatState().getValue() + 1) % LABELS.length);
            prefs.saveRepeatState(next);
            setText(LABELS[next.getValue()]);
        });
    }
}
