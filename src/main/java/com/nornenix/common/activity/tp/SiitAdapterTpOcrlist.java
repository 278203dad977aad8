/*
 * Shows OCR result fields as editable rows in a list, colours each value by its score and hides
 * rows whose show flag is off. Each edit is written straight back into its model item by a text
 * watcher, so the list this adapter keeps always holds the latest values. Date fields open one
 * shared date picker dialog, which writes into whichever field was tapped last (editDate).
 * getJsonValue then turns the edited list into a key-value JSON string, and getList hands out the
 * same list.
 */
package com.nornenix.common.activity.tp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.common.R;
import com.nornenix.common.model.OcrInfoModel;
import com.nornenix.common.views.picker.DatePickerDialog;
import com.nornenix.common.views.picker.DateUtil;
import com.siitImgSel.common.BaseRVAdapter;
import com.siitImgSel.common.BaseRVHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SiitAdapterTpOcrlist extends BaseRVAdapter<OcrInfoModel> {

    /**
     * Replaced by the constructor with the list passed in; the click handlers and getJsonValue
     * read and change this list.
     */
    private List<OcrInfoModel> list = new ArrayList<>();

    public SiitAdapterTpOcrlist(Context context, List<OcrInfoModel> modelList, int... layoutId) {
        super(context, modelList, layoutId);
        this.list = modelList;
    }

    @Override
    protected void onBindData(final BaseRVHolder holder, final int position, final OcrInfoModel item) {
        holder.setText(R.id.item_tpocr_tv, item.getName());
        final LinearLayout layout   = (LinearLayout) holder.getView(R.id.item_tpocr_ly);
        final EditText     et       = (EditText) holder.getView(R.id.item_tpocr_et);
        final TextView     tvMore   = (TextView) holder.getView(R.id.item_tpocr_tvxq);
        // An empty score leaves the colour as it is. A non-empty score must parse as a float, or
        // parseFloat throws. For example, "0.97" is drawn dark and "0.9" is drawn red.
        if (!item.getScore().isEmpty()) {
            if (Float.parseFloat(item.getScore()) >= 0.95F) {
                et.setTextColor(Color.parseColor("#080808"));
            } else {
                et.setTextColor(Color.parseColor("#ff0000"));
            }
        }
        //TODO 控制显示
        if (item.isShow()) {
            // Even when the row is flagged as shown, these two keys stay hidden. Zero layout
            // params together with GONE collapse the row so it takes no space.
            if (item.getKey().equals("invoiceid")||item.getKey().equals("invoicetype")) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                layout.setVisibility(View.GONE);
            } else {
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            layout.setVisibility(View.GONE);
        }
        //TODO 按钮显示
        if (item.isShowBtn()) {
            // The label depends only on the position: row 4 gets the first text and any other
            // flagged row gets the second.
            tvMore.setText(position == 4 ? "显示更多详情" : "收起更多详情");
            tvMore.setVisibility(View.GONE);
        } else {
            tvMore.setVisibility(View.GONE);
        }

        // Tapping the button on row 4 shows every item and moves the button flag to the last one.
        // Tapping it on any other row shows only indices 0 to 4 and puts the button back on index
        // 4. With 8 items, expanding flags index 7 and collapsing flags index 4.
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 4) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setShow(true);
                        list.get(i).setShowBtn(i == list.size() - 1);
                    }
                    notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setShow(i < 5);
                        list.get(i).setShowBtn(i == 4);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        // A view keeps only one click listener, so this one is the one in effect.
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 4) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setShow(true);
                        list.get(i).setShowBtn(i == list.size() - 1);
                    }
                    notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setShow(i < 5);
                        list.get(i).setShowBtn(i == 4);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        // The watcher from the row's previous bind is removed before setText. Otherwise setText
        // would fire that watcher and write this item's value into the item the row showed before,
        // and watchers would pile up on recycled rows.
        if (et.getTag() instanceof TextWatcher) {
            et.removeTextChangedListener((TextWatcher) et.getTag());
        }
        et.setText(item.getValue());
        // Date fields are not focusable, so the keyboard never opens; a tap opens a picker that
        // starts at today's date. Any other field, also on a recycled date row, takes typing.
        et.setFocusableInTouchMode(true);
        et.setOnClickListener(null);
        if (item.getName().contains("日期")) {
            et.setFocusable(false);
            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers the tapped field so that the picker callback writes into it.
                    editDate = et;
                    // Today's date is passed to DateUtil as yyyy-MM-dd and split into a year,
                    // month and day list for the picker's start selection.
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    List<Integer> datelist = DateUtil.getDateForString(date);
                    showDateDialog(datelist);
                    // dateDialog is built only on the first call, so every later tap shows that
                    // same dialog with the start date and limits it got on its first build.
                    dateDialog.show();
                }
            });
        }
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, whether typed or set by the picker, goes into the bound item, so
                // the list always holds what is on screen.
                item.setValue(s.toString());
            }
        };

        et.addTextChangedListener(watcher);
        // Kept on the view so that the next bind of this row can find this watcher and remove it.
        et.setTag(watcher);
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When an editable field takes focus, any open date picker is closed.
                if (hasFocus) {
                    if (dateDialog != null) {
                        dateDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * One dialog and one target field are shared by all rows.
     */
    private Dialog  dateDialog;
    private EditText editDate;

    /**
     * The picker takes zero-based indexes, hence the -1 on each value; for example, month 3 is
     * index 2. The maximum year, month and day come from today.
     */
    private void showDateDialog(List<Integer> datelist) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(mContext);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                if (editDate != null) {
                    // The picked date is written as year, month and day with the Chinese unit
                    // after each; a month or day below 10 gets a leading zero, so month 3 shows as
                    // "03".
                    editDate.setText(date[0] + "年" + (date[1] > 9 ? date[1] : "0" + date[1]) + "月" +
                            (date[2] > 9 ? date[2] : "0" + date[2]) + "日");
                }
            }

            @Override
            public void onCancel() {

            }
        }).setSelectYear(datelist.get(0) - 1).setSelectMonth(datelist.get(1) - 1).setSelectDay
                (datelist.get(2) - 1);
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        if (dateDialog == null) {
            dateDialog = builder.create();
        }
    }

    /**
     * 获取json格式的值  key-value
     */
    public String getJsonValue() throws JSONException {
        // An empty list gives "{}". If two items share a key, the later one wins, because put
        // replaces the earlier value.
        JSONObject ob = new JSONObject();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ob.put(list.get(i).getKey(), list.get(i).getValue());
            }
        }
        return ob.toString();
    }

    /**
     * Returns the list the adapter uses, not a copy, so changes made through it show up on the
     * next bind.
     */
    public List<OcrInfoModel> getList() {
        return list;
    }
}
