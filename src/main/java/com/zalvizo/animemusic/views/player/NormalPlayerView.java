/*
 * Compact player bar that shows the current song's title and artwork and forwards play/pause,
 * previous and next taps to a NormalPlayerListener. The owner pushes player state in through
 * setState, which syncs the play button and spins the artwork while playing. It pushes song
 * changes through setSong, which loads the artwork and ignores results that arrive after the song
 * has changed. setTransparentBackground fades the bar's primary-color background by a clamped
 * fraction.
 */
package com.zalvizo.animemusic.views.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.Utils;
import com.zalvizo.animemusic.views.custom.PlayerButton;

public class NormalPlayerView extends RelativeLayout {
  private PlayerState state = PlayerState.PLAYER_STOPPED;
  private NormalPlayerListener listener;
  private View rootView;
  private View btnNext;
  private View btnPrev;
  private PlayerButton btnStart;
  private TextView tvTitle;
  private Song mSong;
  private ImageView imvThumb;
  private View backgroundView;
  private RotateAnimation mRotateAnimation;

  public NormalPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public void setListener(NormalPlayerListener listener) {
    this.listener = listener;
  }

  private void init(final Context context) {
    rootView = inflate(context, R.layout.view_player_normal, this);
    backgroundView = rootView.findViewById(R.id.view_root);
    tvTitle = rootView.findViewById(R.id.tv_title);
    btnStart = rootView.findViewById(R.id.btn_play);
    btnNext = rootView.findViewById(R.id.btn_next);
    btnPrev = rootView.findViewById(R.id.btn_prev);
    imvThumb = rootView.findViewById(R.id.imv_thumb);

    // 180000 degrees is 500 full turns, and over 5,000,000 ms that is one turn every 10 s, lasting
    // about 83 minutes before the animation ends.
    mRotateAnimation =
        new RotateAnimation(0.0f, 180000, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    mRotateAnimation.setDuration(5000000);
    mRotateAnimation.setInterpolator(new LinearInterpolator());

    // The button's PLAYING report is forwarded as a pause request and STOPPED as a start request,
    // and any other state is ignored; each call is skipped while no listener is set.
    btnStart.setChangeSateListener(new PlayerButton.ChangeStateListener() {
      @Override public void onChangeState(PlayerState state) {
        if (state == PlayerState.PLAYER_PLAYING) {
          if (listener != null) {
            listener.onPause();
          }
        } else if (state == PlayerState.PLAYER_STOPPED) {
          if (listener != null) {
            listener.onStart();
          }
        }
      }
    });

    btnPrev.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onPrevious();
        }
      }
    });

    btnNext.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onNext();
        }
      }
    });
  }

  /**
   * Only STOPPED and PLAYING touch the animation, so any other state leaves the thumbnail as it
   * is.
   */
  public void setState(PlayerState state) {
    this.state = state;
    btnStart.setState(state);

    switch (state) {
      case PLAYER_STOPPED: {
        mRotateAnimation.cancel();
        break;
      }

      case PLAYER_PLAYING: {
        imvThumb.startAnimation(mRotateAnimation);
        mRotateAnimation.start();
        break;
      }
    }
  }

  public void setSong(Song song) {
    mSong = song;
    // A null song resets the bar to the app name and the app icon.
    if (song == null) {
      tvTitle.setText(getContext().getString(R.string.app_name));
      Glide.with(getContext())
          .load(R.drawable.ic_app_500)
          .placeholder(R.drawable.ic_app_500)
          .into(imvThumb);
    } else {
      tvTitle.setText(song.getTitle());
      // The artwork is loaded as a bitmap into a custom target, so the callback can check that it
      // still belongs to the current song before showing it.
      Glide.with(getContext()).load(mSong.getArtworkUrl()).asBitmap().placeholder(R.drawable.ic_app_500).into(new SimpleTarget<Bitmap>() {
            @Override public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
              // The artwork of a song that has since been replaced is dropped.
              if (song != mSong) return;
              imvThumb.setImageBitmap(bitmap);
            }

            @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
              super.onLoadFailed(e, errorDrawable);
              // On failure the app icon replaces the placeholder, again only when the song is
              // still current.
              if (song != mSong) return;
              imvThumb.setImageResource(R.drawable.ic_app_500);
            }
          });
    }
  }

  /**
   * Percent is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0, before it is applied to the
   * primary color through Utils.getColorWithAlpha.
   */
  public void setTransparentBackground(float percent) {
    if (percent < 0) {
      percent = 0;
    }

    if (percent > 1) {
      percent = 1;
    }

    int backgroundColor = ContextCompat.getColor(rootView.getContext(), R.color.colorPrimary);
    backgroundView.setBackgroundColor(Utils.getColorWithAlpha(backgroundColor, percent));
  }

  /**
   * Callbacks for the four controls, which the view calls only while a listener is set.
   */
  public interface NormalPlayerListener {
    void onStart();

    void onPause();

    void onPrevious();

    void onNext();
  }
}
