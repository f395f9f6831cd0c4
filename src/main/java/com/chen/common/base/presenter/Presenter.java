package com.chen.common.base.presenter;

import com.chen.common.base.BaseView;

/**
 * Model-View-Presenter 基类接口
 */
public interface Presenter {

    /**
     * 绑定View
     */
    <V extends BaseView> void attachView(V view);

    /**
     * 将Presenter与View断开
     */
    void detachView();

}
