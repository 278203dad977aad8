/*
 * Opens a three-column grid of device image paths read from MediaStore once the read permission is
 * held, styled by the ISListConfig from the intent. Taps toggle paths in selected, the confirm
 * button shows the count against maxNum, and the grid's check marks are recomputed from selected
 * on every bind. images and selected are final lists owned by the activity. The adapter holds
 * images by reference, so loadImages fills it in place and then notifies.
 */
package com.siitImgSel.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornenix.common.R;
import com.siitImgSel.ISNav;
import com.siitImgSel.common.BaseRVAdapter;
import com.siitImgSel.common.BaseRVHolder;
import com.siitImgSel.config.ISListConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's images, newest first, from MediaStore. The user ticks up to config.maxNum of them;
 * confirm returns RESULT_OK with their paths as the string list extra "result". Back returns
 * nothing.
 */
public class ISListActivity extends Activity {

    public static final String EXTRA_CONFIG = "config";

    private ISListConfig config;
    private final List<String> images = new ArrayList<>();
    /**
     * An ArrayList rather than a List because putStringArrayListExtra takes one; it keeps tick
     * order and is returned as is.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private ImageAdapter adapter;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siit_is_list);
        config = (ISListConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);

        getWindow().setStatusBarColor(config.statusBarColor);
        findViewById(R.id.siit_is_title_bar).setBackgroundColor(config.titleBgColor);
        TextView title = findViewById(R.id.siit_is_title);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        ImageView back = findViewById(R.id.siit_is_back);
        if (config.backResId != 0) {
            back.setImageResource(config.backResId);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish without setResult, so the caller gets RESULT_CANCELED and no data.
                finish();
            }
        });
        btnConfirm = findViewById(R.id.siit_is_confirm);
        btnConfirm.setBackgroundColor(config.btnBgColor);
        btnConfirm.setTextColor(config.btnTextColor);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Called here so the button shows 0 of maxNum before any tap; it only touches btnConfirm,
        // which is already found.
        updateConfirm();

        RecyclerView recyclerView = findViewById(R.id.siit_is_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImageAdapter(this, images);
        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int position, String path) {
                onImageClick(position, path);
            }
        });
        recyclerView.setAdapter(adapter);

        // Android 13 reads images under its own permission.
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Images load from onRequestPermissionsResult if the user grants the permission; if it
            // is denied, the grid stays empty.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read and the request code is not checked, as this screen asks
        // for one permission with code 1.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        // DATA holds each image's file path, the string the image loader and the result list use;
        // DATE_ADDED DESC puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A tap toggles the image; a new tick past maxNum is refused with a toast.
     */
    private void onImageClick(int position, String path) {
        // Paths are compared with equals, so a path is ticked at most once and remove(Object)
        // drops it.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= config.maxNum) {
            Toast.makeText(this, getString(R.string.siit_is_maxnum, config.maxNum), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // Rebinding only this cell refreshes its check mark through onBindData.
        adapter.notifyItemChanged(position);
        updateConfirm();
    }

    private void updateConfirm() {
        btnConfirm.setText(getString(R.string.siit_is_confirm, selected.size(), config.maxNum));
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // An empty selection still returns RESULT_OK, with an empty list.
        data.putStringArrayListExtra("result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A non-static inner class so onBindData can read the activity's selected list.
     */
    private class ImageAdapter extends BaseRVAdapter<String> {

        ImageAdapter(Context context, List<String> data) {
            super(context, data, R.layout.siit_is_item);
        }

        @Override
        protected void onBindData(BaseRVHolder holder, int position, String path) {
            ISNav.getInstance().displayImage(mContext, path, (ImageView) holder.getView(R.id.siit_is_item_image));
            // Set on every bind, ticked or not, because a recycled holder keeps the last cell's
            // check state.
            holder.setChecked(R.id.siit_is_item_check, selected.contains(path));
        }
    }
}
