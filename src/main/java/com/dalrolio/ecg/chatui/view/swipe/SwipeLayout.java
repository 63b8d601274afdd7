/*
 * Turns a list row into a horizontally swipeable pair. The menu sits beyond the right edge, and
 * the row scrolls left by up to the menu's width to reveal it. A single static field records the
 * open row, shared by every instance, and open, close and detaching keep it current.
 * dispatchTouchEvent uses that field to turn the next touch anywhere into a close. The intercept
 * and touch handlers track the finger from its down point.
 */
package com.dalrolio.ecg.chatui.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose second child is a menu laid out to its
 * right: swiping the row to the left opens the menu. One row is open at a time; it is kept in the
 * view cache, and the next touch on any row closes it instead of clicking.
 */
public class SwipeLayout extends ViewGroup {
    /**
     * Static, so all rows in the process share it. This field is what limits the whole UI to one
     * open row at a time.
     */
    private static SwipeLayout sViewCache;

    private final int mTouchSlop;
    private float mDownX;
    private boolean mDragging;
    /**
     * Set on a down that closed an open row. While true, the rest of that gesture is swallowed.
     */
    private boolean mClosing;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The row whose menu is open, or null. */
    public static SwipeLayout getViewCache() {
        return sViewCache;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        // The menu is measured with unlimited width and exactly the content's height, so it
        // matches the row's height whatever its own layout asks for.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        if (getChildCount() > 1) {
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        getChildAt(0).layout(0, 0, width, b - t);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu is laid out just past the right edge, where it stays hidden until the row
            // is scrolled.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), b - t);
        }
    }

    private int getMenuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    public void open() {
        if (sViewCache != null && sViewCache != this) {
            sViewCache.close();
        }
        // Scrolling by the menu width shifts both children left, so the menu fills exactly the
        // right-hand strip the content left.
        scrollTo(getMenuWidth(), 0);
        sViewCache = this;
    }

    public void close() {
        scrollTo(0, 0);
        if (sViewCache == this) {
            sViewCache = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing on detach clears the static field. A recycled or removed row is then never kept
        // as the open one.
        close();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch while a row is open only closes that row (a touch on its menu still acts).
            mClosing = sViewCache != null && !(sViewCache == this && ev.getX() >= getWidth() - getMenuWidth());
            if (mClosing) {
                sViewCache.close();
            }
        }
        // It returns true for every event until UP or CANCEL. That way the closing tap never
        // becomes a click or a drag.
        if (mClosing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mClosing = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move beyond the touch slop counts as a swipe. The parent list is
                // then told not to steal the gesture for vertical scrolling.
                mDragging = Math.abs(ev.getX() - mDownX) > mTouchSlop;
                if (mDragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // True takes the gesture from the child views, so the rest of it goes to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down reaches this method only when no child handled it. Returning true keeps the
            // gesture for this row.
            mDownX = ev.getX();
            return true;
        }
        // mDownX comes from here or from onInterceptTouchEvent's down, so the offset always counts
        // from where the finger first landed.
        float dx = ev.getX() - mDownX;
        if (action == MotionEvent.ACTION_MOVE) {
            // The scroll follows the finger and is clamped to the range 0 to the menu width. With
            // a menu of 200, moving left by 150 scrolls 150, moving left by 300 scrolls 200, and
            // moving right scrolls 0.
            scrollTo((int) Math.max(0, Math.min(getMenuWidth(), -dx)), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the row snaps open only past half the menu's width. With a menu of 200, a
            // swipe of 120 opens it and a swipe of 90 closes it.
            if (-dx > getMenuWidth() / 2f) {
                open();
            } else {
                close();
            }
        }
        return true;
    }
}
