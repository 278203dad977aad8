/*
 * A process-wide subject that holds at most one SiitObserver and at most one SiitWebObserver, and
 * passes each notifyObserver call on to them. Callers get the shared instance from getInstance,
 * register with addObserver, then notify. A notify with nothing registered does nothing.
 * Attachment and photo notifications go to the SiitObserver list, and string notifications go to
 * the SiitWebObserver list.
 */
package com.nornenix.common.tools.Observer;

import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @Detail SDK被观察者实现类
 */
public class SiitSDKObServernotice implements SiitSubject {

    private List<SiitObserver> observers = new ArrayList<>();
    private List<SiitWebObserver> webobservers = new ArrayList<>();

    /**
     * Volatile, so a thread that sees a non-null value in the double-checked getInstance also sees
     * the fully built instance.
     */
    private static volatile SiitSubject subject;

    private SiitSDKObServernotice(){
    }

    public static  SiitSubject getInstance(){
        if (subject == null) {
            synchronized (SiitSDKObServernotice.class) {
                if (subject == null) {
                    subject = new SiitSDKObServernotice();
                }
            }
        }
        return subject;
    }

    @Override
    public void addObserver(SiitObserver observer) {
        // Clearing first means each call replaces any earlier observer, so removeObserver returns
        // false for one that was replaced.
        observers.clear();
        observers.add(observer);
    }

    @Override
    public void addObserver(SiitWebObserver observer) {
        webobservers.clear();
        webobservers.add(observer);
    }

    @Override
    public boolean removeObserver(SiitObserver observer) {
        return observers.remove(observer);
    }

    @Override
    public boolean removeObserver(SiitWebObserver observer) {
        return webobservers.remove(observer);
    }

    @Override
    public void notifyObserver(int state, AttachmentsModel attachmentsModel) {
        for (SiitObserver observer : observers){
            observer.update(state, attachmentsModel);
        }
    }

    @Override
    public void notifyObserver(int state, PhotoModel photoModel) {
        for (SiitObserver observer : observers){
            observer.update(state, photoModel);
        }
    }

    @Override
    public void notifyObserver(int state,String info) {
        for (SiitWebObserver observer : webobservers) {
            observer.update(state,info);
        }
    }
}
