/*
 * Lays adapter items out as a stack of full-size cards and moves the top one by touch. onLayout
 * rebuilds up to four cards only when the stale flag is set, adding them from the deepest up so
 * that item 0 ends on top. A drag translates and rotates the top card. On release it leaves if it
 * went far or fast enough and otherwise springs back, and a tap with no drag reports item 0 to the
 * click listener. When a card leaves, it animates off, then removeFirstObjectInAdapter and the
 * side callback run, and the view rebuilds. The dragging and exiting flags hold back rebuilds and
 * input until a gesture or exit ends.
 */
package com.pelratix.aifeng.mehooh.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A stack of cards from an adapter, item 0 on top. The top card is dragged or flung left or right,
 * or sent off by getTopCardListener(); a card that leaves is reported to the fling listener, which
 * removes it from the adapter. While setLimit(true) holds, cards are not let go and the handler
 * gets what 0.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    /**
     * At most four cards exist at once. When three or fewer items remain after an exit,
     * onAdapterAboutToEmpty fires.
     */
    private static final int MAX_VISIBLE = 4, MIN_ADAPTER_STACK = 3;
    private Adapter adapter;
    private onFlingListener flingListener;
    private OnItemClickListener itemClickListener;
    private Handler handler;
    /**
     * limit blocks exits and stale marks the cards as out of date. dragging and exiting mark a
     * gesture or exit animation in progress, and a rebuild waits for them to end.
     */
    private boolean limit, stale, dragging, exiting;
    private View topCard;
    /**
     * Touch-down position; every later offset is measured from it.
     */
    private float downX, downY;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker velocity;
    private final int touchSlop, minFlingVelocity;
    private final FlingCardListener topCardListener = new FlingCardListener();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the cards stale; the rebuild waits for the next onLayout outside a drag
            // or exit.
            stale = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // Four times the platform minimum, so only a clearly fast release counts as a fling.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public FlingCardListener getTopCardListener() {
        return topCardListener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // Forces a rebuild for the new adapter even if it never sends a change.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return topCard;
    }

    /**
     * The selection is always the top card, so this does nothing.
     */
    @Override
    public void setSelection(int position) {
    }

    /**
     * Cards are made again only after the data changed (and not during a drag); otherwise the
     * present ones are measured and placed over the whole view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (stale && !dragging && !exiting) {
            stale = false;
            removeAllViewsInLayout();
            topCard = null;
            // Example: an adapter of 10 items gives 4 cards, built from index 3 down to 0.
            int count = adapter == null ? 0 : Math.min(adapter.getCount(), MAX_VISIBLE);
            // Item 0 is added last, so it is drawn over the others and left in topCard.
            for (int i = count - 1; i >= 0; i--) {
                // No convertView is passed, so each rebuild gets fresh views from the adapter.
                View card = adapter.getView(i, null, this);
                LayoutParams lp = card.getLayoutParams();
                // addViewInLayout adds the card without requesting another layout from inside this
                // one; a card with no params fills the view.
                addViewInLayout(card, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
                topCard = card;
            }
        }
        // Width and height inside the padding. Every card gets exactly this size, so the cards
        // overlap fully.
        int w = right - left - getPaddingLeft() - getPaddingRight(), h = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            card.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            card.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no cards, touches pass on to the children.
        if (topCard == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Takes over the gesture once it moves past the touch slop on either axis, so the
            // children still get plain taps.
            return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No input is taken while a card flies off.
        if (topCard == null || exiting) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(ev);
        // Offsets from the last down position; on ACTION_DOWN they are computed before the reset
        // and ignored.
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, dragging stays true until release, so the card keeps following even
                // back inside the slop.
                dragging = dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                if (dragging) {
                    topCard.setTranslationX(dx);
                    topCard.setTranslationY(dy);
                    // Rotation grows with the horizontal offset: a drag of half the width tilts
                    // the card 7.5 degrees.
                    topCard.setRotation(15 * dx / getWidth());
                    // Progress is twice the offset over the width, clamped to -1..1. A
                    // quarter-width drag right reports 0.5, and half the width or more reports 1.
                    if (flingListener != null) flingListener.onScroll(Math.max(-1f, Math.min(1f, 2 * dx / getWidth())));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                velocity.computeCurrentVelocity(1000);
                float vx = velocity.getXVelocity();
                velocity.recycle();
                velocity = null;
                boolean wasDragging = dragging;
                dragging = false;
                // A release without a drag is a tap; a cancel gives no click.
                if (!wasDragging) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && itemClickListener != null) {
                        // The position is always 0, as only the top card takes touches.
                        itemClickListener.onItemClicked(0, adapter.getItem(0));
                    }
                } else if (Math.abs(dx) > getWidth() / 4f || (Math.abs(vx) > minFlingVelocity && vx * dx > 0)) {
                    // The side follows the offset, not the velocity.
                    exit(dx > 0);
                } else {
                    putBack();
                }
                break;
        }
        return true;
    }

    private void putBack() {
        topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(150).start();
        if (flingListener != null) flingListener.onScroll(0);
        // A data change that arrived mid-drag is applied now.
        if (stale) requestLayout();
    }

    /**
     * Lets the top card leave to the right or left, then tells the fling listener.
     */
    private void exit(final boolean right) {
        // Without a fling listener nothing would remove the item, so the card stays.
        if (topCard == null || exiting || flingListener == null) return;
        // With limit on, the card returns and the handler gets what 0 instead of an exit.
        if (limit) {
            if (handler != null) handler.sendEmptyMessage(0);
            putBack();
            return;
        }
        // Blocks touches and rebuilds until the animation ends.
        exiting = true;
        // Taken before removal so the exit callback still gets this card's item.
        final Object data = adapter.getItem(0);
        // Moving the card 1.5 widths carries it past the edge.
        topCard.animate().translationX((right ? 1.5f : -1.5f) * getWidth()).rotation(right ? 30 : -30).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so the layout requested below can rebuild.
                        exiting = false;
                        stale = true;
                        // Called before the count check, so getCount below sees the adapter after
                        // the listener's removal.
                        flingListener.removeFirstObjectInAdapter();
                        if (right) flingListener.onRightCardExit(data);
                        else flingListener.onLeftCardExit(data);
                        // Example: 4 items before an exit leave 3, which fires the callback with
                        // 3.
                        if (adapter.getCount() <= MIN_ADAPTER_STACK) flingListener.onAdapterAboutToEmpty(adapter.getCount());
                        // Rebuilds from the updated adapter even if it sent no change.
                        requestLayout();
                    }
                }).start();
    }

    /**
     * Sends the top card off as if flung.
     */
    public class FlingCardListener {
        /**
         * Goes through exit, so limit, a running exit and a missing listener apply just as for a
         * swipe.
         */
        public void selectLeft() {
            exit(false);
        }

        public void selectRight() {
            exit(true);
        }
    }

    /**
     * The position passed is always 0.
     */
    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        /**
         * Gets values in -1..1 during a drag and 0 when the card springs back.
         */
        void onScroll(float scrollProgressPercent);
    }
}
