/*
 * A plain holder pairing a corner array with an area; setPoint keeps the given array itself, so
 * later writes to that array show through getPoint.
 */
package com.nornenix.common.model;

/**
 * 一次检测到的文档四角（x、y 依次为左上、右上、左下、右下）及其面积
 */
public class PiontBean {
    private int[] point;
    private float area;

    public int[] getPoint() {
        return point;
    }

    public void setPoint(int[] point) {
        this.point = point;
    }

    public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }
}
