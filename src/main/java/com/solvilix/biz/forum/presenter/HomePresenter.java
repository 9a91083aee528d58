package com.solvilix.biz.forum.presenter;

/**
 * 圈子首页业务逻辑
 */
public interface HomePresenter {

    /**
     * 启动流程
     */
    void start();
}
