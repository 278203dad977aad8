/*
 * Base activity that runs a fixed startup sequence for its subclasses. onCreate calls bindLayout,
 * looks up the shared header views, makes the status bar translucent with light-mode icons, then
 * calls initView and doBusiness in that order, starts OpenCV and pads the header. Clicks routed
 * through onClick are throttled before they reach widgetClick. One reusable loading dialog is
 * shared by showDialog and dismissDialog, and a flag pairs registerExitReceiver with
 * unRegisterExitReceiver for the local broadcast named by actionname. A page the system restores
 * after reclaiming it finishes itself.
 */
package com.nornenix.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornenix.common.R;
import com.nornenix.common.tools.LoadingDialog;
import com.nornenix.common.tools.QMUIStatusBarHelper;
import com.nornenix.common.views.SiitAlertDialog;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * Activity 基类
 *
 */
public abstract class SiitBaseActivity extends Activity implements View.OnClickListener {


    /**
     * These five header fields are filled in onCreate right after bindLayout; any whose id is
     * absent from the subclass layout stays null.
     */
    public TextView headTvBack;//返回

    public Button headBtnRight;//确定

    public TextView headTvRight;//文字区提示

    public ImageButton headBtnLeft;//左按钮

    public TextView headTitle;//头部标题

    protected LoadingDialog mDialog;

    /**
     * True while a receiver is registered through registerExitReceiver. It tracks one registration
     * only, so a second register call is ignored until unRegisterExitReceiver clears it.
     */
    private boolean mReceiverTag = false;

    /**
     * Action string that registerExitReceiver filters on; a subclass may assign another value
     * before registering.
     */
    protected String actionname = "SiitphotoDataNotification";



    /**
     * 关联页面文件
     */
    public abstract void bindLayout();


    public abstract void initView();


    /**
     * 处理业务逻辑
     */
    public abstract void doBusiness(Context mContext);


    public abstract void widgetClick(View v);

    /**
     * Minimum gap in milliseconds between accepted clicks; lastClick below holds the time of the
     * last accepted click, and both are used by fastClick.
     */
    private long timeLong = 1000;
    private long lastClick = 0;


    /**
     * OpenCV库加载并初始化成功后的回调函数
     */
    protected BaseLoaderCallback mLoader = new BaseLoaderCallback(SiitBaseActivity.this) {
        @Override
        public void onManagerConnected(int status) {
            // Only status codes other than SUCCESS are passed to the library's default handling;
            // success needs no further work here.
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    /**
     * 提前获取控件
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindLayout must set the content view first, otherwise the header lookups and initView
        // below find no views.
        bindLayout();
        headTvBack = (TextView) findViewById(R.id.head_tv_left);
        headBtnLeft = (ImageButton) findViewById(R.id.head_btn_left);
        headTitle = (TextView) findViewById(R.id.head_tv_title);
        headTvRight = (TextView) findViewById(R.id.head_tv_right);
        headBtnRight = (Button) findViewById(R.id.head_btn_right);
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        initView();
        doBusiness(this);
        // initDebug loads the OpenCV libraries bundled with the app. When that fails, initAsync
        // asks the OpenCV Manager for version 3.4.0 and reports back through mLoader later, so
        // OpenCV may not be ready while doBusiness runs.
        if (!OpenCVLoader.initDebug()) {
            // 使用异步加载OpenCV的方式
            OpenCVLoader.initAsync("3.4.0", this, mLoader);
        } else {
            // Calls the callback directly so both loading paths end in the same success handling.
            mLoader.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        // Every page except SiitActivityCamera needs head_title_ly in its layout, or setPadding
        // throws a NullPointerException. The top padding equals the status bar height reported by
        // the helper.
        if (!getClass().getName().equals(SiitActivityCamera.class.getName())) {
            LinearLayout head_title_ly = (LinearLayout) findViewById(R.id.head_title_ly);
            head_title_ly.setPadding(0
                    , QMUIStatusBarHelper.getStatusbarHeight(this)
                    , 0
                    , 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Rejected clicks are dropped silently, so widgetClick sees at most one click per second.
        if (fastClick()) {
            widgetClick(v);
        }
    }


    /**
     * Same as the two-argument form with no extras.
     */
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 无返回值传输页面操作
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    protected String getEtStr(EditText et) {
        return et.getText().toString().trim();
    }

    protected void clearEt(EditText et) {
        et.setText("");
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a custom toast centred on screen and cancels it after duration milliseconds. The toast
     * is set to LENGTH_SHORT, so duration can shorten its display but not extend it. The Handler
     * binds to the calling thread's Looper, so this must run on a thread that has one, normally
     * the main thread.
     */
    protected void showToast(String text, long duration) {
        final Toast toast;
        View layout = LayoutInflater.from(this).inflate(R.layout.siit_toast_tips_layout, null);
        layout.setBackgroundResource(R.drawable.siit_toast_corner);
        LinearLayout toast_linear = (LinearLayout) layout.findViewById(R.id.toast_linear);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        toast_linear.setLayoutParams(lp);
        TextView tvTips = (TextView) layout.findViewById(R.id.tv_toast_tips);
        tvTips.setText(text);
        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    protected String sdPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    protected String getStr(int id) {
        return getResources().getString(id);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not outlive the activity window.
        dismissDialog();
    }


    /**
     * Unchecked cast whose type comes from the assignment target, so a wrong target type fails
     * with ClassCastException at the call site.
     */
    protected <T extends View> T findById(int id) {
        return (T) super.findViewById(id);
    }

    protected void showDialog(String msg) {
        // isDestroyed exists only from API 17; on older devices this check is skipped.
        if (Build.VERSION.SDK_INT >= 17) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
        }
        // One LoadingDialog is reused: later calls only change its text and show it again if it is
        // hidden.
        if (mDialog == null) {
            mDialog = new LoadingDialog(this, msg);
            mDialog.show();
        } else {
            mDialog.setText(msg);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    protected void dismissDialog() {
        // mDialog is cleared only when it was showing; a hidden dialog is kept and reused by the
        // next showDialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The positive button's listener does nothing of its own; the dialog is returned so callers
     * can keep a reference.
     */
    protected SiitAlertDialog showAlert(String msg) {
        SiitAlertDialog siitAlert;
        siitAlert = new SiitAlertDialog(getAContext())
                .builder()
                .setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        siitAlert.show();
        return siitAlert;
    }

    protected Activity getAContext() {
        return this;
    }

    private boolean fastClick() {
        // Example: after an accepted click at 5000 ms, a click at 5800 ms is rejected (800 ≤ 1000)
        // without updating lastClick, so a click at 6001 ms passes. The first click always passes
        // because lastClick starts at 0.
        if (System.currentTimeMillis() - lastClick <= timeLong) {
            return false;
        }
        lastClick = System.currentTimeMillis();
        return true;
    }


    protected void registerExitReceiver(BroadcastReceiver receiver) {
        if (!mReceiverTag) {
            mReceiverTag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(actionname);
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        }
    }

    protected void unRegisterExitReceiver(BroadcastReceiver receiver) {
        if (mReceiverTag) {
            mReceiverTag = false;
            // The receiver passed here should be the one that was registered, because the flag
            // does not record which receiver that was.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }



    /**
     * 页面被回收时使用
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 页面被系统回收后恢复时直接关闭
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A page recreated from saved state closes immediately, after onCreate has already run the
        // full startup sequence.
        finish();
    }
}
