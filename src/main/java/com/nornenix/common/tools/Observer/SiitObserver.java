/*
 * Receives a state code with an attachment or photo model when SiitSDKObServernotice notifies it.
 */
package com.nornenix.common.tools.Observer;

import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;

/**
 * @Detail 观察者接口
 */
public interface SiitObserver {
    void update(int state, AttachmentsModel model);
    void update(int state, PhotoModel model);
}
