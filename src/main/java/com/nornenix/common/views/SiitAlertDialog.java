/*
 * Builds one Dialog around an inflated alert layout in the constructor; the setters fill and
 * reveal its title, message and buttons, and each returns the same object so calls chain. Nothing
 * appears until show. Setters may run in any order before show, and calling a button setter twice
 * replaces both its text and its click handler.
 */
package com.nornenix.common.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nornenix.common.R;

/**
 * A message box with a title, a message and up to two buttons, built in a chain:
 * new SiitAlertDialog(ctx).builder().setMsg(..).setPositiveButton(..).show().
 * A button runs its listener, then closes the box; a part that is not set is not shown.
 */
public class SiitAlertDialog {

    private final Dialog dialog;
    private final TextView tvTitle, tvMsg;
    private final Button btnNeg, btnPos;

    public SiitAlertDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.siit_views_alert, null);
        tvTitle = view.findViewById(R.id.siit_alert_title);
        tvMsg = view.findViewById(R.id.siit_alert_msg);
        btnNeg = view.findViewById(R.id.siit_alert_neg);
        btnPos = view.findViewById(R.id.siit_alert_pos);
        dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, or the Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }

    /**
     * Returns this: the dialog is already built, so this only starts the chain.
     */
    public SiitAlertDialog builder() {
        return this;
    }

    public SiitAlertDialog setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public SiitAlertDialog setMsg(String msg) {
        tvMsg.setText(msg);
        tvMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public SiitAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public SiitAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null. It runs first, so it sees the box still open, and
                // if it throws the box stays up.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
