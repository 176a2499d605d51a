/*
 * Lays out every adapter item as a child in one column and shifts them by a pixel offset, so the
 * item at that offset sits at the vertical centre. Drags move the offset between the first and
 * last item; on release a Scroller flings it, and computeScroll, run on each draw, follows the
 * scroller and then snaps to the nearest whole item. After a gesture the selection changes and the
 * listener is called only once the snap lands; until then onLayout leaves the offset alone.
 */
package com.zenbemex.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A vertical strip of the adapter's items. Dragging or flinging scrolls it, and it snaps to the
 * item at the centre, which becomes the selection. All items must have the same height.
 */
public class TosGallery extends ViewGroup {

    public interface OnEndFlingListener {
        void onEndFling(TosGallery v);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private Adapter adapter;
    private int selected;
    /** Scroll position in pixels; selected * itemHeight when at rest. */
    private int offset;
    private boolean moving;
    private float lastY;
    private VelocityTracker velocity;
    private final Scroller scroller;
    private OnEndFlingListener onEndFlingListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        onEndFlingListener = listener;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The new adapter must not be null; its data changes rebuild the children through the
        // observer.
        adapter.registerDataSetObserver(observer);
        populate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public void setSelection(int position) {
        selected = position;
        // Not clamped here; onLayout clamps the position to the last child when the gallery is at
        // rest.
        offset = position * itemHeight();
        requestLayout();
    }

    /** Rebuilds one child per adapter item. */
    private void populate() {
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            // No view is recycled: each item gets a fresh view on every rebuild.
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    protected int itemHeight() {
        // 0 before the first measure or with no items, which holds the offset at 0 and makes every
        // snap target item 0.
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Shows five items unless the layout fixes the height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * 5, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!moving) {
            offset = Math.max(0, Math.min(selected, getChildCount() - 1)) * itemHeight();
        }
        positionChildren();
    }

    private void positionChildren() {
        int h = itemHeight();
        // E.g. height 500, item height 100 and offset 200 give top 0, so child 2 spans 200 to 300,
        // the middle band.
        int top = (getHeight() - h) / 2 - offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top + i * h, getWidth(), top + (i + 1) * h);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stops any fling or snap so the finger takes over from where the strip is.
            scroller.forceFinished(true);
            moving = true;
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger down lowers the offset; it stays between 0 and (count − 1) ×
            // itemHeight.
            offset = Math.max(0, Math.min((getChildCount() - 1) * itemHeight(), offset - (int) (ev.getY() - lastY)));
            lastY = ev.getY();
            positionChildren();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocity.computeCurrentVelocity(1000);
            // Velocity is in pixels per second; its sign is flipped because the offset grows as
            // the finger moves up.
            scroller.fling(0, offset, 0, (int) -velocity.getYVelocity(), 0, 0, 0, (getChildCount() - 1) * itemHeight());
            velocity.recycle();
            // A null tracker marks the finger as lifted, which lets computeScroll snap.
            velocity = null;
            invalidate();
            break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            positionChildren();
        } else if (moving && velocity == null) {
            snap();
        }
    }

    /** Scrolls to the nearest item; once there, selects it and calls the OnEndFlingListener. */
    private void snap() {
        int h = itemHeight();
        // E.g. item height 100 and offset 260 round to item 3, and a 200 ms scroll adds 40; on the
        // next pass offset 300 matches and item 3 is selected.
        int target = h == 0 ? 0 : Math.max(0, Math.min(getChildCount() - 1, Math.round((float) offset / h)));
        if (offset != target * h) {
            scroller.startScroll(0, offset, 0, target * h - offset, 200);
            invalidate();
            return;
        }
        moving = false;
        selected = target;
        if (onEndFlingListener != null) {
            onEndFlingListener.onEndFling(this);
        }
    }
}
