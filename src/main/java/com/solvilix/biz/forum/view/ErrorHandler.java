package com.solvilix.biz.forum.view;

import com.solvilix.base.http.exception.RespException;

/**
 * 错误信息处理
 */
public interface ErrorHandler {

    /**
     * 消息提示
     */
    void showMessage(String msg);

    /**
     * 错误处理
     */
    boolean handleError(RespException exp);
}
