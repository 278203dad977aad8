/*
 * Gson reads the private fields directly, so each field name becomes a JSON key and renaming one
 * changes the request.
 */
package com.nornenix.common.model;

import java.util.List;

/**
 * 图片识别上传请求体（Gson 转 json）：渠道、类型及图片 id 和内容，一一对应
 */
public class UploadRequestVo {
    private String channelNumber;
    private String dataType;
    private String imageClass;
    private String uploadType;
    private List<String> imageId;
    /**
     * Under Gson's default settings each byte[] is written as a JSON array of numbers, not as a
     * Base64 string.
     */
    private List<byte[]> data;

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setImageClass(String imageClass) {
        this.imageClass = imageClass;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public void setImageId(List<String> imageId) {
        this.imageId = imageId;
    }

    public void setData(List<byte[]> data) {
        this.data = data;
    }
}
