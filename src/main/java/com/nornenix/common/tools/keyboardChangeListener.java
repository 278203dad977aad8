/*
 * The constructor registers this object on the content view's layout observer. After that, each
 * global layout compares the visible window frame with the root view height and passes any show or
 * hide change to the listener set afterwards.
 */
package com.nornenix.common.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听：可见区域比窗口矮了一截即视为键盘弹出
 */
public class keyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    /**
     * Starts false, so while no keyboard is shown, layouts report nothing.
     */
    private boolean isShow;

    public keyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    /**
     * Reports only changes. More than a quarter of the root view hidden counts as the keyboard,
     * which is never that small, while a navigation bar is.
     */
    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = contentView.getRootView().getHeight();
        // E.g. root 2400 px and visible bottom 1500 give 900, which is above 2400 / 4 = 600, so
        // the keyboard counts as shown.
        int keyboardHeight = rootHeight - visible.bottom;
        boolean show = keyboardHeight > rootHeight / 4;
        // A change that happens before setKeyBoardListener is still stored here, so the listener,
        // once set, never hears it.
        if (show != isShow) {
            isShow = show;
            if (keyBoardListener != null) {
                // A hide is reported with height 0.
                keyBoardListener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }
}
