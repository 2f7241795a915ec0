package com.zalvizo.animemusic.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlayerState;

/**
 * Play/pause button. It shows pause while playing or preparing and play while stopped. A click
 * reports the state being left; the state only changes when the player calls setState.
 */
public class PlayerButton extends AppCompatImageButton {

    public interface ChangeStateListener {
        void onChangeState(PlayerState state);
    }

    private PlayerState state = PlayerState.PLAYER_STOPPED;
    private ChangeStateListener changeStateListener;

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(state);
        setOnClickListener(v -> {
            if (changeStateListener != null) changeStateListener.onChangeState(state);
        });
    }

    public void setChangeSateListener(ChangeStateListener listener) {
        changeStateListener = listener;
    }

    public void setState(PlayerState state) {
        this.state = state;
        setImageResource(state == PlayerState.PLAYER_STOPPED ? R.drawable.ic_play_arrow_red_24px : R.drawable.ic_pause_red_24px);
        // A preparing player shows a faded pause.
        setImageAlpha(state == PlayerState.PLAYER_PREPARING ? 100 : 255);
    }
}
