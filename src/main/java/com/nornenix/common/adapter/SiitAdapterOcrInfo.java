/*
 * Shows OCR fields as editable rows beside a zoomable image of the scanned page. Focusing a field,
 * or tapping a date or time field, zooms the image to the field's area point. The point is divided
 * by ratios that setBitmapwh must set first, once the image view has a size. Edits go back into
 * the model items through a text watcher. Date and time fields use shared picker dialogs that
 * write into the field tapped last. checkEmpty and getJsonValue then read the edited list to
 * validate it and build the key-value JSON.
 */
package com.nornenix.common.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.common.R;
import com.nornenix.common.model.OcrInfoModel;
import com.nornenix.common.tools.ocr.SiitOCRTxt;
import com.nornenix.common.views.PinchImageView;
import com.nornenix.common.views.picker.DatePickerDialog;
import com.nornenix.common.views.picker.DateUtil;
import com.nornenix.common.views.picker.TimePickerDialog;
import com.siitImgSel.common.BaseRVAdapter;
import com.siitImgSel.common.BaseRVHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SiitAdapterOcrInfo extends BaseRVAdapter<OcrInfoModel> {


    private List<OcrInfoModel> modelList;
    private PinchImageView Piv;
    private Context            context;


    public SiitAdapterOcrInfo(Context context, List<OcrInfoModel> model, RecyclerView rv, PinchImageView
            imageview) {
        super(context, model, R.layout.siit_item_ocr);
        this.context = context;
        this.modelList = model;
        mRecyclerView = rv;
        this.Piv = imageview;
        // Caps how far the image can be zoomed at 1.2 times.
        imageview.setMaxScale(1.2f);

    }

    private RecyclerView mRecyclerView;

    /**
     * Both are 0 until setBitmapwh runs, and dividing a coordinate by 0 then gives an infinite or
     * NaN zoom point.
     */
    private float w_scale, h_scale;

    public void setBitmapwh(int bmpW, int bmpH) {
        // Ratios of bitmap size to view size. This must run after layout, or a zero view size
        // gives infinite ratios.
        w_scale = bmpW / (float) Piv.getWidth();
        h_scale = bmpH / (float) Piv.getHeight();
    }

    @Override
    protected void onBindData(final BaseRVHolder holder, final int position, final OcrInfoModel item) {
        holder.setText(R.id.siit_item_ocr_tv, item.getName());
        final LinearLayout layout   = (LinearLayout) holder.getView(R.id.item_tpocr_ly);
        final EditText     et       = (EditText) holder.getView(R.id.siit_item_ocr_et);
        final TextView     tvMore   = (TextView) holder.getView(R.id.item_tpocr_tvxq);
        if (item.isShow()) {
            // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values. Unlike the ticket list, no
            // key is hidden here.
            layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            layout.setVisibility(View.GONE);
        }
        //TODO 按钮显示
        if (item.isShowBtn()) {
            tvMore.setText(position == 4 ? "显示更多详情" : "收起更多详情");
            tvMore.setVisibility(View.VISIBLE);
        } else {
            tvMore.setVisibility(View.GONE);
        }
        // The previous bind's watcher must be taken off before setText, or it would copy this
        // value into the item the row showed before.
        if (et.getTag() instanceof TextWatcher) {
            et.removeTextChangedListener((TextWatcher) et.getTag());
        }

        et.setText(item.getValue());
        // Date and time fields open a picker instead of typing; any other field, also on a
        // recycled picker row, takes typing.
        et.setFocusableInTouchMode(true);
        et.setOnClickListener(null);
        if (item.getName().contains("日期")) {
            et.setFocusable(false);
            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editDate = et;
                    // Closes the time picker so that only one picker is open at a time.
                    if (timeDialog != null) {
                        timeDialog.dismiss();
                    }
                    List<Integer> datelist;
                    // The first four digits become the year, the next two the month and the next
                    // two the day. A value that is too short throws inside the try, and then the
                    // fixed fallback date is used, as it is for an invalid date.
                    String        value = SiitOCRTxt.OnlyNum(item.getValue());
                    if (SiitOCRTxt.isValidDate(value)) {
                        try {
                            String date = value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value
                                    .substring(6, 8);
                            datelist = DateUtil.getDateForString(date);
                            showDateDialog(datelist);
                        } catch (StringIndexOutOfBoundsException e) {
                            datelist = DateUtil.getDateForString("2019-06-01");
                            showDateDialog(datelist);
                        }

                    } else {
                        datelist = DateUtil.getDateForString("2019-06-01");
                        showDateDialog(datelist);
                    }

                    // dateDialog is built only on the first call, so the start date and limits
                    // from the first tap stay in place for later taps.
                    dateDialog.show();
                    // The area point is a comma-separated list of at least four numbers. The first
                    // is divided by w_scale and the fourth by h_scale to get view coordinates. For
                    // example, a bitmap 2000 px wide in a 1000 px view gives w_scale 2, so a first
                    // value of 600 zooms at 300. A non-numeric part throws.
                    String areapoint = item.getAreapoint();
                    if (!areapoint.isEmpty()) {
                        Piv.reset();
                        float w_x = Float.valueOf(areapoint.split(",")[0]);
                        float w_y = Float.valueOf(areapoint.split(",")[3]);
                        Piv.doubleTap(w_y / h_scale, w_x / w_scale);

                    }

                }
            });
        }
        // A name holding both terms gets both listeners, and this one replaces the date listener,
        // because a view keeps one click listener.
        if (item.getName().contains("时间")) {
            et.setFocusable(false);
            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTime = et;
                    if (dateDialog != null) {
                        dateDialog.dismiss();
                    }
                    showTimeDialog();
                    timeDialog.show();
                    String areapoint = item.getAreapoint();
                    if (!areapoint.isEmpty()) {
                        Piv.reset();
                        float w_x = Float.valueOf(areapoint.split(",")[0]);
                        float w_y = Float.valueOf(areapoint.split(",")[3]);
                        Piv.doubleTap(w_y / h_scale, w_x / w_scale);

                    }
                }
            });
        }
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setValue(s.toString());
            }
        };

        et.addTextChangedListener(watcher);
        et.setTag(watcher);
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Records the focused row for getPosition, then scrolls the list so that the
                    // row is in view.
                    pos = position;
                    if (dateDialog != null) {
                        dateDialog.dismiss();
                    }
                    mRecyclerView.scrollToPosition(position);
                    String areapoint = item.getAreapoint();
                    if (!areapoint.isEmpty()) {
                        Piv.reset();
                        float w_x = Float.valueOf(areapoint.split(",")[0]);
                        float h_y = Float.valueOf(areapoint.split(",")[1]);
                        float h_x = Float.valueOf(areapoint.split(",")[2]);
                        float w_y = Float.valueOf(areapoint.split(",")[3]);
                        Piv.doubleTap(w_y / h_scale, w_x / w_scale);
                    }
                }
            }
        });
    }

    private Dialog  dateDialog;
    private EditText editDate;

    private int pos          = 0;
    private int etFocusPos = -1;

    public int getPosition() {
        return pos;
    }

    /**
     * 检测是否为空
     */
    public String checkEmpty() {
        // Stops at the first required field whose value is empty and returns its name followed by
        // the must-not-be-empty message. Returns "" when every required field has a value.
        for (int i = 0; i < modelList.size(); i++) {
            if (modelList.get(i).isCheckEmpty() && modelList.get(i).getValue().isEmpty()) {
                return modelList.get(i).getName() + "不能为空";
            }
        }
        return "";
    }

    /**
     * 获取json格式的值  key-value
     */
    public String getJsonValue() throws JSONException {
        JSONObject ob = new JSONObject();
        if (modelList.size() > 0) {
            for (int i = 0; i < modelList.size(); i++) {
                ob.put(modelList.get(i).getKey(), modelList.get(i).getValue());
            }
            // Added only for a non-empty list, from the first item. It overwrites any item whose
            // key is also "invoiceType".
            ob.put("invoiceType",modelList.get(0).getInvoicetype());
        }

        return ob.toString();
    }

    /**
     * The picker takes zero-based indexes, so 1 is taken from each part. The maximum selectable
     * date is today.
     */
    private void showDateDialog(List<Integer> datelist) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(mContext);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                if (editDate != null) {
                    // The result reads year, month and day with Chinese units after each, with a
                    // zero in front of a month or day below 10.
                    editDate.setText(date[0] + "年" + (date[1] > 9 ? date[1] : "0" + date[1]) + "月" + (date[2] >
                            9 ?
                            date[2] : "0" + date[2]) + "日");
                }
            }

            @Override
            public void onCancel() {

            }
        }).setSelectYear(datelist.get(0) - 1).setSelectMonth(datelist.get(1) - 1).setSelectDay(datelist.get(2)
                - 1);
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        if (dateDialog == null) {
            dateDialog = builder.create();
        }
    }


    private Dialog  timeDialog;
    private EditText editTime;

    private void showTimeDialog() {
        // Built once; later calls reuse the dialog, and the callback writes into whatever editTime
        // holds at the time.
        if (timeDialog == null) {
            timeDialog = new TimePickerDialog.Builder(mContext).setOnTimeSelectedListener(new TimePickerDialog
                    .OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(int[] time) {
                    if (editTime != null) {
                        // Writes hours and minutes as HH:mm, each padded to two digits; for
                        // example, 9 and 5 give "09:05".
                        editTime.setText((time[0] < 10 ? "0" : "") + time[0] + ":" + (time[1] >= 10 ? "" : "0")
                                + time[1] + "");
                    }
                }

                @Override
                public void onCancel() {

                }
            }).create();

        }
    }

}
