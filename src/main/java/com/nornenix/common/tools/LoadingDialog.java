/*
 * A loading dialog that shows a text message from the siit_loading_dialog layout, placed near the
 * top of the screen. The message passed to the constructor is applied when the dialog is created
 * and setText replaces it later, while the cancelable flag decides both setCancelable and how the
 * Back key is handled.
 */
package com.nornenix.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.nornenix.common.R;

/**
 * 数据刷新时的等待对话框
 */
public class LoadingDialog extends Dialog {
    private TextView tv_loading;
    private RotateAnimation mRotateAnimation;
    private int mImageId;
    private String mMessage;
    private static final String TAG = "LoadingDialog";
    private boolean mCancelable;

    public LoadingDialog(Context context, String msg) {
        // Uses the loading_dialog style and makes the dialog non-cancelable.
        this(context, R.style.loading_dialog, msg,false);
    }


    public LoadingDialog(Context context, int theme, String msg,boolean cancelable) {
        super(context, theme);
        mMessage = msg;
        mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.siit_loading_dialog);// loading的xml文件
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        d.getWidth();
        int width = m.getDefaultDisplay().getWidth();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // With top gravity, y is the offset from the screen's top edge, set to half the display
        // width: on a 1080-pixel-wide display the dialog sits 540 pixels down.
        p.y = width / 2;
        p.gravity = Gravity.TOP;
        getWindow().setAttributes(p); // 设置生效

        setCancelable(mCancelable);// 支持返回键
        tv_loading = (TextView) findViewById(R.id.siit_tv_tip);
        tv_loading.setText(mMessage);
    }

    /**
     * 设置显示文本内容
     *
     * @param msg
     */
    public void setText(String msg) {
        // tv_loading is only found in onCreate, so this needs the dialog to have been shown once;
        // before that it throws NullPointerException.
        tv_loading.setText(msg);
    }


    /**
     * 关闭对话框
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 监听系统按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A cancelable dialog hands Back to Dialog, which tracks it and cancels on its release;
            // a non-cancelable one returns false and stays open.
            return mCancelable && super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
