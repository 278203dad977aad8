/*
 * Displays sample data in a two-column grid. getDataReload builds a flat list of Head entries,
 * each followed by its PhotoModel items, and the span lookup makes each Head fill a whole row.
 * Tapping an item of view type 1 appends a new photo to that Head's list and inserts it into the
 * flat list right after the Head's existing photos.
 */
package com.nornenix.common.activity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.common.R;
import com.nornenix.common.adapter.nested.Head;
import com.nornenix.common.adapter.nested.SiitNestedAdapter;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.PLog;

import java.util.ArrayList;
import java.util.List;

public class TestListActivity extends SiitBaseActivity {


  /**
   * Flat list the adapter reads; positions in it must match adapter positions for the span lookup
   * and the click handler to work.
   */
  private  List<Object> mDataList = new ArrayList<>();
  private  List<PhotoModel> list = new ArrayList<>();

  private RecyclerView mRecyclerView;
  private SiitNestedAdapter nestedAdapter;

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_imglist);
    }

    @Override
    public void initView() {
        mRecyclerView = (RecyclerView) findById(R.id.siit_acImglist_recy);
        // The adapter is built over mDataList before the list is filled; notifyDataSetChanged then
        // refreshes the grid.
        initAdapter();


       mDataList.addAll(getDataReload());

        nestedAdapter.notifyDataSetChanged();
    }


    /**
     * Counter appended to new image keys so that each added photo gets a different key.
     */
    int num = 0;
    private void initAdapter() {
        nestedAdapter = new SiitNestedAdapter(TestListActivity.this, mDataList);
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Heads take the full span count (2); any other item takes one column.
                if (mDataList.get(position) instanceof Head) {
                    return manager.getSpanCount();
                } else if (mDataList.get(position) instanceof PhotoModel) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(nestedAdapter);
        nestedAdapter.setOnItemClickListener(new SiitNestedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // Items of type 1 are cast to Head below, so only positions that hold a Head may
                // report that type.
                if (nestedAdapter.getItemViewType(position) == 1) {
                    num++;
                    final List<PhotoModel> cs = ((Head) (mDataList.get(position))).getImageList();
                    PhotoModel d = new PhotoModel();
                    d.setImgkey("imgkey3" + num);
                    d.setPointimage("https://www.baidu.com/img/bd_logo1.png");
                    d.setSmallimage("https://www.baidu.com/img/bd_logo1.png");
                    d.setImgtype("1");
                    d.setImageInfo("");
                    cs.add(d);
                    ((Head) (mDataList.get(position))).setImageList(cs);
                    // After cs.add, cs.size() + position is the slot just past the Head's photos.
                    // Example: a Head at 2 with photos at 3 and 4; cs grows to 3, so the new photo
                    // goes in at 5. This holds only while a Head's photos sit directly after it.
                    mDataList.add(cs.size() + position, d);
                    PLog.i(cs.size() + "   ----  " + mDataList.size());
                    nestedAdapter.notifyItemInserted(cs.size() + position);
                }

            }
        });
    }


    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }

    public static List<Object> getDataReload() {
        List<Object> data = new ArrayList<>();
        // Trace: pass i=0 adds one Head and one photo (size 2). Pass i=1 builds two Heads that
        // share one list of two photos, then adds the last Head plus those photos (size 5), giving
        // [Head, photo, Head, photo, photo].
        for (int i = 0; i < 2; i++) {
            List<Head> ys = new ArrayList<>();
            List<PhotoModel> cs = new ArrayList<>();
            for (int j = 0; j < i + 1; j++) {
                Head head = new Head();
                head.setHeadName("tenxt " + i);
                PhotoModel d = new PhotoModel();
                d.setImgkey("imgkey " + j);
                d.setPointimage("https://www.baidu.com/img/bd_logo1.png");
                d.setSmallimage("https://www.baidu.com/img/bd_logo1.png");
                d.setImgtype("1");
                d.setImageInfo("");
                cs.add(d);
                head.setImageList(cs);

                ys.add(head);
            }
            // ys.get(i) is the last Head built in this pass, because ys holds i+1 entries.
            data.add(ys.get(i));
            data.addAll(ys.get(i).getImageList());
            PLog.i(data.size() + " ----------" + i);
        }
        return data;
    }
}
