/*
 * Slides the last child sideways over the first to reveal a menu. The current slide lives in
 * offset, which setOffset clamps and applies as the surface's translationX. onInterceptTouchEvent
 * lets a child's gesture through until it becomes a horizontal drag, then takes it over. From then
 * on onTouchEvent moves the surface and, on release or cancel, snaps it fully open or shut. Both
 * handlers share downX, downY, startOffset and dragging, which are reset at each down.
 */
package com.tellevan.ble_floodlight.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row that slides open to the left. The last child is the surface; the first child is the menu
 * (e.g. a delete button), laid at the right edge behind the surface and shown when the surface
 * is dragged left. Releasing past half the menu's width leaves it open, else it closes.
 */
public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;
    /**
     * Distance in pixels, from the platform's configuration, that a finger must travel before a
     * move counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private float downX, downY, startOffset, offset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void close() {
        setOffset(0);
    }

    private View surface() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int menuWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    /**
     * Keeps offset between minus the menu's width and zero: with a 200-px menu, -250 becomes -200
     * and 30 becomes 0.
     */
    private void setOffset(float value) {
        offset = Math.max(-menuWidth(), Math.min(0, value));
        View surface = surface();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() >= 2) {
            View menu = getChildAt(0);
            int end = getWidth() - getPaddingRight();
            // Pins the menu to the right padding edge, keeping the top and bottom the frame gave
            // it, so sliding the surface left uncovers it.
            menu.layout(end - menu.getMeasuredWidth(), menu.getTop(), end, menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                // A tap on the surface of an open row closes it instead of clicking it.
                if (offset != 0 && downX < getWidth() + offset) {
                    // With width 1000 and offset -200, a down below x 800 lands on the surface and
                    // closes the row, while one from 800 up reaches the menu. Returning true hands
                    // the rest of the gesture to onTouchEvent.
                    close();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Takes over only a move past the slop that is more horizontal than vertical, so
                // vertical scrolls stay with the parent.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    setOffset(startOffset + dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps by half the menu: with 200 px, an offset of -120 opens fully to -200,
                    // and -80 closes to 0.
                    setOffset(-offset > menuWidth() / 2f ? -menuWidth() : 0);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
