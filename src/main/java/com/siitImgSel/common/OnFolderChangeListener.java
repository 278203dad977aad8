package com.siitImgSel.common;

import com.siitImgSel.bean.Folder;

/**
 * Told when the user picks another folder in a folder list.
 */
public interface OnFolderChangeListener {
    /**
     * position is the folder's index in the list it was picked from.
     */
    void onChange(int position, Folder folder);
}
