package com.siitImgSel.bean;

/**
 * One entry of a folder list: its shown name and how many files it holds.
 */
public class Folder {
    public String name;
    public int num;
}
