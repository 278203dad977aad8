package com.nornenix.mobileoffice.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornenix.mobileoffice.R;

/**
 * Holds at most one popup for the whole process; show reuses it while it is showing on the same
 * Activity, else it builds a new one for the Activity it is given.
 */
public class TopWindowUtils {
    private static PopupWindow popupWindow;

    public static void show(Activity mActivity, CharSequence s){
        // A call on the Activity whose popup is showing only replaces the text; any other call
        // drops the old popup and builds and shows a new one.
        if(popupWindow == null || !popupWindow.isShowing() || popupWindow.getContentView().getContext() != mActivity) {
            dismiss();
            LayoutInflater mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = new LinearLayout(mActivity);
            View view = mLayoutInflater.inflate(R.layout.siit_pop_item, layout);
            view.setFocusable(false);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(Color.TRANSPARENT);
            // -1 is MATCH_PARENT for both sizes, so the window covers the whole decor view; false
            // keeps it unfocusable, leaving key input with the Activity.
            popupWindow = new PopupWindow(view, -1, -1, false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.PopupTopAnim);
            // Showing on a finishing or destroyed Activity would throw a bad-token error, so the
            // window is built but not shown in that case.
            if (!mActivity.isFinishing()) {
                if (mActivity != null &&!mActivity.isDestroyed()){
                    popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
                }
            }


            TextView textView = popupWindow.getContentView().findViewById(R.id.siit_pop_tv);
            textView.setText(s);
        } else {
            TextView textView = popupWindow.getContentView().findViewById(R.id.siit_pop_tv);
            textView.setText(s);
        }
    }

    public static void dismiss(){
        if(popupWindow != null) {
            popupWindow.dismiss();
            // Clearing the field lets the next show build a fresh window bound to whichever
            // Activity it is given.
            popupWindow = null;
        }
    }

    public static boolean isShow(){
        boolean b = false;
        if(popupWindow != null) {
            b = popupWindow.isShowing();
        }
        return b;
    }

}
