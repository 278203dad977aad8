/*
 * Shows one image full screen: the file path from the "imgpath" extra is loaded with Glide into a
 * pinch-zoom view, and the header text is blanked. Only the header's back button is given a
 * listener, and any click that reaches widgetClick closes the screen.
 */
package com.nornenix.common.activity.tp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.nornenix.common.R;
import com.nornenix.common.activity.SiitBaseActivity;
import com.nornenix.common.views.PinchImageView;

public class SiitActivityTpShowImg extends SiitBaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private PinchImageView imageView;
    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_showimg);
    }

    @Override
    public void initView() {
        viewPager=findById(R.id.siit_activity_show_vp);
        imageView=findById(R.id.siit_activity_show_iv);
        headTvRight.setText("");
        headTitle.setText("");
        // The pager stays hidden; only the single zoomable image is used.
        viewPager.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        String path=getIntent().getStringExtra("imgpath");
        Glide.with(this).load(path).into(imageView);
        headBtnLeft.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {
        // Finishes whichever registered widget was clicked, which here can only be the back
        // button.
        finish();
    }
}
