/*
 * Initializes the reader module by clearing stored book status, then sends the hosting activity
 * home and finishes it with RESULT_OK.
 */
package com.solvilix.common.handler;

import android.app.Activity;

import com.solvilix.account.InitHandler;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.utils.BookStatusUtil;

/**
 * 阅读模块初始化处理方法
 */
public class ReaderInitHandler extends InitHandler<ReaderClient> {

    private SolvilixActivity<ReaderClient> mActivity;

    public ReaderInitHandler(SolvilixActivity<ReaderClient> context) {
        super(context);
        // Typed field gives init() access to home() on the SolvilixActivity.
        mActivity = context;
    }

    @Override
    public void init() {
        BookStatusUtil.cleanStatus(mActivity);

        mActivity.home();
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }
}
