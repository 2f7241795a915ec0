/*
 * Stand-in for the support-library RecyclerView (recyclerview-v7), which no registry here serves.
 * The served FloatingActionButton's classes refer to it and its OnScrollListener; without them the
 * button cannot be loaded. The app uses androidx's RecyclerView, so this one only keeps its
 * listener.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    private OnScrollListener onScrollListener;

    public RecyclerView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
