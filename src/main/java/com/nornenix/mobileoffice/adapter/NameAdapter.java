/*
 * Binds each CompanyName in the list to a row built from the given layout ids, filling two text
 * views with the item's customer name and server URL.
 */
package com.nornenix.mobileoffice.adapter;

import android.content.Context;

import com.nornenix.mobileoffice.R;
import com.nornenix.mobileoffice.bean.CompanyName;
import com.siitImgSel.common.BaseRVAdapter;
import com.siitImgSel.common.BaseRVHolder;

import java.util.List;

public class NameAdapter extends BaseRVAdapter<CompanyName> {

    public NameAdapter(Context context, List<CompanyName> list, int... layoutIds) {
        super(context, list, layoutIds);
    }

    @Override
    protected void onBindData(BaseRVHolder holder, int position, CompanyName item) {
        holder.setText(R.id.item_cm_name, item.getCustomername());
        holder.setText(R.id.item_cm_url, item.getServerurl());
    }

}
