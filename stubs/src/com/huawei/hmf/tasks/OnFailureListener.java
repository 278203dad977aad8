// Plain stand-in for Huawei ML Kit's document-skew analyzer (com.huawei.hms.mlsdk, com.huawei.hmf.tasks), an engine
// no registry serves: detection answers the whole image's corners.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
