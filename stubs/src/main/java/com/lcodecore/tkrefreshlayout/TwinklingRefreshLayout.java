// Stand-in for TwinklingRefreshLayout: a layout around one list; pulling down refreshes, pulling up at the end loads more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true, enableLoadmore = true, enableOverScroll = true;
    private boolean refreshing, loadingMore;
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final float pullDistance = 48 * getResources().getDisplayMetrics().density;
    private float downY;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    /**
     * Only sets the flag and posts onRefresh; no header animation is shown, unlike the library.
     */
    public void startRefresh() {
        refreshing = true;
        post(() -> {
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    /**
     * Clears the flag only; there is no header to animate back.
     */
    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    private View list() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull(float dy) {
        View list = list();
        if (dy > 0) {
            return enableRefresh && !refreshing && (list == null || !list.canScrollVertically(-1));
        }
        return enableLoadmore && !loadingMore && (list == null || !list.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        float dy = ev.getY() - downY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > touchSlop && canPull(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View list = list();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // No header or footer is drawn: the list itself follows half the drag distance,
                // then snaps back on release or cancel.
                if (list != null && enableOverScroll && canPull(dy)) {
                    list.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The trigger distance is a fixed 48dp, not the library's settable header or
                // footer height.
                if (Math.abs(dy) >= pullDistance && canPull(dy) && listener != null) {
                    if (dy > 0) {
                        refreshing = true;
                        listener.onRefresh(this);
                    } else {
                        loadingMore = true;
                        listener.onLoadMore(this);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (list != null) {
                    list.setTranslationY(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
