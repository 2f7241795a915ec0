package com.zalvizo.animemusic.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

/**
 * Turns shuffle on and off on each click and saves it, which AudioPlayerService reads when it
 * picks the next or previous track.
 */
public class ShuffleButton extends AppCompatButton {

    private static final int[] LABELS = {R.string.shuffle_off, R.string.shuffle_on};

    public ShuffleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(context);
        setText(LABELS[prefs.getShuffleState().getValue()]);
        setOnClickListener(v -> {
            ShuffleState next = ShuffleState.valueOf((prefs.getShuffleState().getValue() + 1) % LABELS.length);
            prefs.saveShuffleState(next);
            setText(LABELS[next.getValue()]);
        });
    }
}
