package com.nornenix.common.tools.Observer;

/**
 * @Detail 观察者接口
 */
public interface SiitWebObserver {
    /*
    * @Detail 观察者观察到被观察者动作后如何做
    * */
    void update(int state,String info);
}
