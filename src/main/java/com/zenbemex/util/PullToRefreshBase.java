/*
 * Lets a subclass-supplied view be pulled down at its top or up at its bottom to ask for a
 * refresh. The intercept handler watches the finger from ACTION_DOWN and takes over the gesture
 * once it moves past the touch slop toward an end the subclass reports as reached; onTouchEvent
 * then grows the header or footer to half the finger's travel. Releasing past the threshold sets
 * refreshing, keeps the indicator open and calls the listener; touches then pass straight through
 * until onRefreshComplete.
 */
package com.zenbemex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout of a header, the refreshable view and a footer. Pulling down at the top
 * or up at the bottom of the refreshable view past the threshold calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final T refreshableView;
    private final TextView header, footer;
    private final int touchSlop, threshold;
    private OnRefreshListener listener;
    private float downY;
    /** 0 no pull, 1 pulling down, 3 pulling up. */
    private int pulling;
    private boolean refreshing;
    /** 1 reload, 2 nothing, 3 load more. */
    private int refreshType = 2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The threshold is 60 dp in pixels, e.g. 120 px at density 2.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = newIndicator(context);
        footer = newIndicator(context);
        // createRefreshableView runs inside this constructor, before any subclass field is
        // initialized.
        refreshableView = createRefreshableView(context, attrs);
        // The indicators start at height 0; the refreshable view has height 0 with weight 1, so it
        // fills whatever height they leave.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView newIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public int getRefreshType() {
        return refreshType;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Hides the header and footer after a refresh. */
    public void onRefreshComplete() {
        refreshing = false;
        setIndicatorHeight(header, 0);
        setIndicatorHeight(footer, 0);
    }

    private void setIndicatorHeight(TextView v, int height) {
        // Changes the params added in the constructor in place; requestLayout applies the new
        // height.
        v.getLayoutParams().height = height;
        v.requestLayout();
    }

    /** Starts a pull when the finger moves past the slop away from an end of the view. */
    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (dy > touchSlop && isReadyForPullDown()) {
            pulling = 1;
        } else if (dy < -touchSlop && isReadyForPullUp()) {
            pulling = 3;
        }
        // Stays 0 when the move is within the slop or the view is not at the matching end.
        return pulling != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && pulling == 0) {
            return startPull(ev);
        }
        // Once a pull has started, every further event is intercepted and goes to onTouchEvent.
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        // Half the finger's travel toward the pulled end, never negative, computed from this event
        // before the switch. E.g. a 300 px drag down gives 150, which passes a 120 px threshold.
        int distance = (int) Math.max(0, (pulling == 3 ? downY - ev.getY() : ev.getY() - downY) / 2);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pulling = 0;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (pulling == 0 && !startPull(ev)) {
                return true;
            }
            if (pulling == 1) {
                header.setText(distance > threshold ? "松开刷新" : "下拉刷新");
                setIndicatorHeight(header, distance);
            } else {
                footer.setText("上拉加载更多");
                setIndicatorHeight(footer, distance);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling != 0 && distance > threshold) {
                refreshing = true;
                // Holds 1 or 3, and onRefreshComplete leaves it in place, so getRefreshType
                // reports the last refresh until a short release sets 2.
                refreshType = pulling;
                header.setText("正在刷新");
                setIndicatorHeight(pulling == 1 ? header : footer, threshold);
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                refreshType = 2;
                onRefreshComplete();
            }
            pulling = 0;
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
