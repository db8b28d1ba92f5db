package com.tellevan.ble_floodlight.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up through a builder chain (create, set..., apply) and shown next to an
 * anchor view.
 */
public class EasyPopup {

    /** Vertical placement against the anchor (showAtAnchorView's vertGravity). */
    public static final int VERT_CENTER = 0;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;

    /** Horizontal placement against the anchor (showAtAnchorView's horizGravity). */
    public static final int HORIZ_CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    private Context mContext;
    private int mLayoutId;
    private int mAnimationStyle;
    private boolean mFocusAndOutsideEnable;
    private OnViewListener mOnViewListener;
    private View mContentView;
    private PopupWindow mPopupWindow;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        mContext = context;
        return this;
    }

    public EasyPopup setContentView(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        mOnViewListener = listener;
        return this;
    }

    /**
     * true: the popup takes focus and a touch outside it (or back) closes it.
     */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutsideEnable = enable;
        return this;
    }

    /**
     * Inflates the content, builds the window and hands the content to the OnViewListener.
     */
    public EasyPopup apply() {
        mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mAnimationStyle != 0) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setFocusable(mFocusAndOutsideEnable);
        mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable);
        // A background lets the window see outside touches and back presses.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mOnViewListener != null) {
            mOnViewListener.initViews(mContentView, this);
        }
        return this;
    }

    /**
     * Shows the popup placed against anchor by the two gravities (e.g. BELOW, ALIGN_RIGHT: under
     * the anchor, right edges lined up), moved further by x and y px.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        // showAsDropDown puts the popup's top left at the anchor's bottom left.
        switch (vertGravity) {
            case ABOVE:
                y -= anchor.getHeight() + height;
                break;
            case ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            case ALIGN_BOTTOM:
                y -= height;
                break;
            case VERT_CENTER:
                y -= anchor.getHeight() / 2 + height / 2;
                break;
            default:
                break;
        }
        switch (horizGravity) {
            case LEFT:
                x -= width;
                break;
            case RIGHT:
                x += anchor.getWidth();
                break;
            case ALIGN_RIGHT:
                x -= width - anchor.getWidth();
                break;
            case HORIZ_CENTER:
                x += (anchor.getWidth() - width) / 2;
                break;
            default:
                break;
        }
        mPopupWindow.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnViewListener {
        void initViews(View view, EasyPopup basePopup);
    }
}
