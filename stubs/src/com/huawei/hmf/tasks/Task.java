// Plain stand-in for Huawei ML Kit's document-skew analyzer (com.huawei.hms.mlsdk, com.huawei.hmf.tasks), an engine
// no registry serves: detection answers the whole image's corners.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

/** A finished task: success listeners get its result on the main thread. */
public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    /** The stand-in's tasks don't fail. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
