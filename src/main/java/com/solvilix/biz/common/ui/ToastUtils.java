package com.solvilix.biz.common.ui;

/**
 * The toasts under this package's name; they are in biz.common.mvp.ToastUtils.
 */
public class ToastUtils extends com.solvilix.biz.common.mvp.ToastUtils {
}
