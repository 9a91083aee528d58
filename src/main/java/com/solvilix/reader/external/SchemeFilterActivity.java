/*
 * Takes the data URI from the incoming intent and hands it to ARouter to navigate to the matching
 * route, then finishes at once so this screen never stays visible.
 */
package com.solvilix.reader.external;

import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

public class SchemeFilterActivity extends SnapshotFeedbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        ARouter.getInstance().build(uri).navigation();
        finish();
    }
}
