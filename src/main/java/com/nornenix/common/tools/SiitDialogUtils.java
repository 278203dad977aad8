/*
 * Builds two bottom-anchored selector dialogs from the same siit_selector_dialog layout and wires
 * each button to an action. addFileDialog hands the config model to a camera or file-selector
 * activity. showTypeDialog relabels the buttons as three ticket types and marks the current one
 * red. From there it either switches the photo model back to type "0" in place and notifies
 * observers, or opens an edit activity for the other types. Every handler dismisses its dialog,
 * and both methods return before the user has chosen anything.
 */
package com.nornenix.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nornenix.common.R;
import com.nornenix.common.activity.SiitActivityCamera;
import com.nornenix.common.activity.SiitActivityFileSelector;
import com.nornenix.common.activity.SiitActivityInvoice;
import com.nornenix.common.activity.SiitActivityTrain;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.model.SiitConfigModel;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;

/**
 *功能描述：用于处理常用对话框
 */
public class SiitDialogUtils {
    /**
     * 功能描述：文件添加弹窗
     * @param context
     * 返回值：int
     *          0：默认
     */
    public static int addFileDialog(final Context context, final SiitConfigModel configModel){
        // Nothing reassigns this before the return, so the method gives 0 whatever the user picks;
        // the choice is only acted on inside the click handlers.
        int staresult = 0;
        View view = View.inflate(context, R.layout.siit_selector_dialog, null);
        RelativeLayout ry = (RelativeLayout) view.findViewById(R.id.siit_dialog_ry);
        Button btnimg = (Button) view.findViewById(R.id.siit_dialog_btnimg);
        Button btnpdf = (Button) view.findViewById(R.id.siit_dialog_btnpdf);
        Button btncancel = (Button) view.findViewById(R.id.siit_dialog_btncancel);
        final Dialog dialog = new Dialog(context, R.style.siitdialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Width wraps the content while height fills the screen, and the bottom gravity pins the
        // panel to the lower edge.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Tapping the ry container closes the dialog without any action, the same as the cancel
        // button.
        ry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //图片采集
                Intent i = new Intent();
                // The model goes in under the key "configModel", and both action buttons use that
                // same key, so the receiving activities must read exactly it.
                i.putExtra("configModel",configModel);
                i.setClass(context, SiitActivityCamera.class);
                context.startActivity(i);
                dialog.dismiss();
            }
        });
        btnpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从文件选择器选择
                Intent i = new Intent();
                i.putExtra("configModel",configModel);
                i.setClass(context, SiitActivityFileSelector.class);
                context.startActivity(i);
                dialog.dismiss();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return staresult;
    }
    /**
     * 功能描述：票据类型切换弹窗
     * @param context
     * 返回值：int
     *          0：默认
     */
    public static int showTypeDialog(final Context context, final PhotoModel photoModel){
        int staresult = 0;
        View view = View.inflate(context, R.layout.siit_selector_dialog, null);
        RelativeLayout ry = (RelativeLayout) view.findViewById(R.id.siit_dialog_ry);
        Button btnimg = (Button) view.findViewById(R.id.siit_dialog_btnimg);
        Button btn2 = (Button) view.findViewById(R.id.siit_dialog_btn2);
        Button btnpdf = (Button) view.findViewById(R.id.siit_dialog_btnpdf);
        Button btncancel = (Button) view.findViewById(R.id.siit_dialog_btncancel);
        // btn2 is only made visible here; addFileDialog leaves it as the layout defines it. The
        // three buttons then get ticket-type labels: btnimg plain, btn2 invoice, btnpdf train.
        btn2.setVisibility(View.VISIBLE);
        btnimg.setText(context.getString(R.string.siit_strptimg));
        btn2.setText(context.getString(R.string.siit_strinvoice));
        btnpdf.setText(context.getString(R.string.siit_strtrain));
        //当前类型标红
        if(photoModel.getImgtype().equals("1")){
            btn2.setTextColor(Color.RED);
        }else if(photoModel.getImgtype().equals("2")){
            btnpdf.setTextColor(Color.RED);
        }else{
            btnimg.setTextColor(Color.RED);
        }

        final Dialog dialog = new Dialog(context, R.style.siitdialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换普票
                photoModel.setImgtype("0");
                photoModel.setImageInfo("");
                SiitSDKObServernotice.getInstance().notifyObserver(2,photoModel);
                dialog.dismiss();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换专票
                Intent i = new Intent();
                // Invoice and train switches leave the model unchanged here; the activity receives
                // it with isEdit set to true and is left to change it.
                i.putExtra("isEdit",true);
                i.putExtra("PhotoModel",photoModel);
                i.setClass(context, SiitActivityInvoice.class);
                context.startActivity(i);
                dialog.dismiss();
            }
        });

        btnpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换火车票
                Intent i = new Intent();
                i.putExtra("isEdit",true);
                i.putExtra("PhotoModel",photoModel);
                i.setClass(context, SiitActivityTrain.class);
                context.startActivity(i);
                dialog.dismiss();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return staresult;
    }
}
