/*
 * Stand-in for EasyFlipView (com.wajahatkarim3.easyflipview), which no registry here serves. It
 * holds two children, the front side first and the back side second, shows one at a time, and a
 * flip swaps them at once (no animation) and tells the listener which side is now showing.
 */
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {

    public enum FlipState {
        FRONT_SIDE,
        BACK_SIDE
    }

    public interface OnFlipAnimationListener {
        void onViewFlipCompleted(EasyFlipView easyFlipView, FlipState newCurrentSide);
    }

    private FlipState currentFlipState = FlipState.FRONT_SIDE;
    private boolean flipOnTouch = true;
    private OnFlipAnimationListener onFlipListener;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public void setFlipOnTouch(boolean flipOnTouch) {
        this.flipOnTouch = flipOnTouch;
    }

    public void setOnFlipListener(OnFlipAnimationListener listener) {
        this.onFlipListener = listener;
    }

    public FlipState getCurrentFlipState() {
        return currentFlipState;
    }

    public void flipTheView() {
        currentFlipState = currentFlipState == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        showSide();
        if (onFlipListener != null) {
            onFlipListener.onViewFlipCompleted(this, currentFlipState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (flipOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            flipTheView();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showSide() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean front = i == 0;
            getChildAt(i).setVisibility(front == (currentFlipState == FlipState.FRONT_SIDE) ? VISIBLE : GONE);
        }
    }
}
