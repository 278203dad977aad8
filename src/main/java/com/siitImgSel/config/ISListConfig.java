package com.siitImgSel.config;

import android.graphics.Color;

import java.io.Serializable;

/**
 * How the image list looks and picks, made with Builder and handed to ISNav.toListActivity.
 * The list lets the user tick up to maxNum images; it offers no single pick, no crop, no camera and
 * no memory of an earlier pick: multiSelect, needCrop, needCamera and rememberSelected are kept as
 * given, and the only caller asks for multiSelect and turns the other three off.
 */
public class ISListConfig implements Serializable {

    /**
     * A Builder that sets nothing gives multi-select, remembered picks, a camera, no crop and at
     * most 9.
     */
    public boolean multiSelect = true;
    public boolean rememberSelected = true;
    public boolean needCrop = false;
    public boolean needCamera = true;
    /**
     * A value of 0 or less makes the list refuse every tick, since the count is already at the
     * cap.
     */
    public int maxNum = 9;
    public int btnBgColor = Color.TRANSPARENT;
    public int btnTextColor = Color.WHITE;
    public int statusBarColor = Color.BLACK;
    /**
     * A value of 0 keeps the layout's own back icon.
     */
    public int backResId = 0;
    public String title = "";
    public int titleColor = Color.WHITE;
    public int titleBgColor = Color.BLACK;

    /**
     * Only Builder makes one.
     */
    private ISListConfig() {
    }

    public static class Builder {
        /**
         * build returns this same object each time, so a Builder call after build changes the
         * config already built.
         */
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            config.rememberSelected = rememberSelected;
            return this;
        }

        public Builder btnBgColor(int color) {
            config.btnBgColor = color;
            return this;
        }

        public Builder btnTextColor(int color) {
            config.btnTextColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder backResId(int resId) {
            config.backResId = resId;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            config.titleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            config.needCamera = needCamera;
            return this;
        }

        public Builder maxNum(int maxNum) {
            config.maxNum = maxNum;
            return this;
        }

        public ISListConfig build() {
            return config;
        }
    }
}
