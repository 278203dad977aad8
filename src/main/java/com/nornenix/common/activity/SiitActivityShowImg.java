/*
 * Full-screen pager that shows a list of photo models passed in the "listbean" extra, starting at
 * the "position" extra. The shared position field tracks the shown page: the adapter and the page
 * listener call down() for it, which either shows the local image or downloads the remote one with
 * OkHttp, saves it as JPEG, updates the model and notifies observers. The header buttons open an
 * edit or OCR screen for the current photo, and an OCR result coming back is written into that
 * photo's imageInfo. onResume reloads the current page so edits made elsewhere show on return.
 */
package com.nornenix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nornenix.common.R;
import com.nornenix.common.model.PhotoModel;
import com.nornenix.common.tools.DensityUtils;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.RxImageTool;
import com.nornenix.common.tools.ShowImgUtils;
import com.nornenix.common.views.PinchImageView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * desc   : 大图预览 查看
 */
public class SiitActivityShowImg extends SiitBaseActivity {
    private ViewPager viewPager;
    /**
     * Index of the page on screen, read by the title, the button handlers, down() and the download
     * callback; the adapter's and the listener's parameters of the same name shadow it.
     */
    private int position = 0;
    private SiitAdapter_Vp adapter;
    /**
     * Set from the save result on the OkHttp thread and read in the posted runnable to choose the
     * success or failure branch.
     */
    private boolean isdown = false;
    private List<PhotoModel> photoModelList = new ArrayList<>();
    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_showimg);
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.siit_activity_show_vp);
        position = getIntent().getIntExtra("position", 0);
        // The list must be non-empty and position must lie within it, since initView and the
        // adapter index it directly.
        photoModelList= (List<PhotoModel>) getIntent().getSerializableExtra("listbean");
        headBtnLeft.setOnClickListener(this);
        headTvRight.setOnClickListener(this);
        headBtnRight.setOnClickListener(this);
        headTvRight.setText(getStr(R.string.siit_str_edit));
        headBtnRight.setText("OCR");
        headBtnRight.setBackground(null);
        // The OCR button sits 70dp from the right edge so it stays left of the edit text; when
        // opentype is "2" both are hidden and the margin drops to 10dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, DensityUtils.dip2px(getAContext(), 70), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headBtnRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if ( photoModelList.get(position).getConfigModel().getOpentype().equals("2")){
            headBtnRight.setVisibility(View.GONE);
            headTvRight.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, DensityUtils.dip2px(getAContext(), 10), 0);
        }
        headBtnRight.setLayoutParams(layoutParams);
        setImgVp();
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.head_btn_left) {
            finish();
        }
        // 编辑
        if(v.getId() == R.id.head_tv_right){
            Bundle bundle = new Bundle();
            List<PhotoModel>list=new ArrayList<>();
            list.add(photoModelList.get(position));
            bundle.putSerializable("listbean", (Serializable) list);
            bundle.putBoolean("isEdit", true);
            // Only the current photo is passed, wrapped in a one-item list.
            startActivity(SiitActivityClip.class,bundle);
        }
        // ocr
        if(v.getId() == R.id.head_btn_right){
            Bundle bundle = new Bundle();
            bundle.putBoolean("isEdit", true);
            bundle.putSerializable("PhotoModel", photoModelList.get(position));
            // imgtype "1" opens the invoice screen and any other type opens the train screen; both
            // use request code 2 so onActivityResult can pick up the result.
            if(photoModelList.get(position).getImgtype().equals("1")){
                startActivityForResult(SiitActivityInvoice.class, bundle, 2);
            }else{
                startActivityForResult(SiitActivityTrain.class, bundle, 2);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pages are tagged with their index, so the current page's view is found by tag; it is
        // null while that page has not been created yet.
        PinchImageView imageView = viewPager.findViewWithTag(position);
        if ( imageView != null ) {
            ShowImgUtils.Imageloader(this, photoModelList.get(position).getImgpath(), imageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for request 2 carries the recognized text in the "info" extra; its
        // length later decides whether down() shows the OCR button.
        if ( requestCode == 2 && resultCode == 2 ){
            String info = (String) data.getSerializableExtra("info");
            photoModelList.get(position).setImageInfo(info);
        }
    }

    private void setImgVp() {
        adapter = new SiitAdapter_Vp();
        viewPager.setAdapter(adapter);
        // The listener is added after this call, so the start page is loaded by instantiateItem
        // rather than onPageSelected; with position 0 and five photos the title reads "1/5".
        viewPager.setCurrentItem(position);
        headTitle.setText((position+1) + "/" + photoModelList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // The shared field is updated first because down() reads position instead of
                // taking an index.
                position = pos;
                headTitle.setText((position+1) + "/" + photoModelList.size());
                PinchImageView imageView = viewPager.findViewWithTag(position);
                down(imageView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * The progress dialog is dismissed here for a local image, or in the download callback when
     * imgpath is empty; the OCR button shows only for imgtype "1" or "2" with imageInfo longer
     * than 20 characters.
     */
    private void down(PinchImageView imageView) {
        showDialog("图片加载中...");
        if ( photoModelList.get(position).getImgpath().isEmpty() ){
            DownBitmap(photoModelList.get(position).getPointimage());
        } else {
            if ((photoModelList.get(position).getImgtype().equals("1") || photoModelList.get(position).getImgtype().equals("2"))
                    && photoModelList.get(position).getImageInfo().length() > 20) {
                headBtnRight.setVisibility(View.VISIBLE);
            } else {
                headBtnRight.setVisibility(View.GONE);
            }
            imageView.setImageURI(Uri.parse( photoModelList.get(position).getImgpath()));
            dismissDialog();
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }


    private class SiitAdapter_Vp extends PagerAdapter {

        @Override
        public int getCount() {
            return photoModelList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view tagged with its index, and only the page matching the
            // activity's position loads its image here; other pages load when they are selected.
            PinchImageView pinchImageView = new PinchImageView(SiitActivityShowImg.this);
            pinchImageView.setTag(position);
            container.addView(pinchImageView);
            if (SiitActivityShowImg.this.position == position) {
               down(pinchImageView);
            }
            return pinchImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page when the data set changes instead
            // of keeping old views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (view == object) {
                return true;
            }
            return false;
        }
    }

    /**
     * The request runs asynchronously and the method returns true at once, before the outcome is
     * known; the outcome is reported through the dialog, a toast and the model.
     */
    public boolean DownBitmap(String path){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(path)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Runs on an OkHttp thread, so the dialog and toast are posted to the UI thread.
                isdown =false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Toast.makeText(getAContext(),  "下载失败 "+e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is decoded into a bitmap before the response is closed.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                String imgname = "";
                // An existing imgkey names the file; otherwise a random UUID name is made and
                // stored as the key without ".jpg", so key abc saves as getPath() + "abc.jpg",
                // which means getPath() must end with a separator.
                if(photoModelList.get(position).getImgkey().isEmpty()) {
                     imgname = UUID.randomUUID().toString() + ".jpg";
                    photoModelList.get(position).setImgkey(imgname.replace(".jpg",""));
                } else
                     imgname = photoModelList.get(position).getImgkey()+".jpg";
                final String imgpath = photoModelList.get(position).getPath() + imgname;
                isdown = RxImageTool.save(bitmap,imgpath, Bitmap.CompressFormat.JPEG);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // position is read when this runnable runs, so it refers to whatever page
                        // is current at that moment.
                        if ( isdown){
                            if ( (photoModelList.get(position).getImgtype().equals("1") || photoModelList.get(position).getImgtype().equals("2"))
                                    && photoModelList.get(position).getImageInfo().length() > 20) {
                                headBtnRight.setVisibility(View.VISIBLE);
                            }else {
                                headBtnRight.setVisibility(View.GONE);
                            }
                            // Storing the saved path sends later visits to this photo down the
                            // local branch of down(); observers are then told with code 2 and the
                            // updated model.
                            photoModelList.get(position).setImgpath(imgpath);
                            SiitSDKObServernotice.getInstance().notifyObserver(2,photoModelList.get(position));
                            PinchImageView imageView = viewPager.findViewWithTag(position);
                            ShowImgUtils.Imageloader(getAContext(), photoModelList.get(position).getImgpath(), imageView);
                            dismissDialog();
                        } else {
                            Toast.makeText(getAContext(),  "图片下载失败", Toast.LENGTH_LONG).show();
                            dismissDialog();
                        }

                    }
                });
            }
        });
        return true;
    }
}
