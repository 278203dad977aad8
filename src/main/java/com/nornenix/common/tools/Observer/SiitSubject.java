package com.nornenix.common.tools.Observer;

import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;

/**
 * @Detail 被观察者接口
 */
public interface SiitSubject {

    /*
     * @Detail  添加观察者
     * */
    void addObserver(SiitObserver observer);

    /*
     * @Detail  添加观察者
     * */
    void addObserver(SiitWebObserver observer);

    /*
     * @Detail  移除观察者
     * */
    boolean removeObserver(SiitObserver observer);

    /*
     * @Detail  移除观察者
     * */
    boolean removeObserver(SiitWebObserver observer);

    /*
     * @Detail  通知观察者做出某些动作
     * */
    void notifyObserver(int state, AttachmentsModel attachmentsModel);

    /*
     * @Detail  通知观察者做出某些动作
     * */
    void notifyObserver(int state, PhotoModel photoModel);

    /*
     * @Detail  通知观察者做出某些动作
     * */
    void notifyObserver(int state,String info);

}
