/*
 * Holds one group header for SiitNestedAdapter: its title, an open flag, a type code and the
 * photos and attachments under it.
 */
package com.nornenix.common.adapter.nested;

import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class Head {

    private String headName;
    private List<PhotoModel> imageList;
    private List<AttachmentsModel> attachmentsList;
    /**
     * Read by SiitNestedAdapter to show or collapse the rows that follow this header.
     */
    private boolean isOpen;
    private String typecode;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getTypecode() {
        return typecode;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public Head() {
    }

    public Head(String headName, List<PhotoModel> imageList) {
        this.headName = headName;
        this.imageList = imageList;
    }

    public List<AttachmentsModel> getAttachmentsList() {
        // A null list yields a new empty list that is not stored, so adding to the result changes
        // nothing on this Head. The same holds for getImageList.
        return attachmentsList == null ? new ArrayList<>() : attachmentsList;
    }

    public void setAttachmentsList(List<AttachmentsModel> attachmentsList) {
        this.attachmentsList = attachmentsList;
    }

    public String getHeadName() {
        // A null name is returned as an empty string so the header text is never set to null.
        return headName == null ? "" : headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public List<PhotoModel> getImageList() {
        return imageList == null ? new ArrayList<>() : imageList;
    }

    public void setImageList(List<PhotoModel> imageList) {
        this.imageList = imageList;
    }

}
