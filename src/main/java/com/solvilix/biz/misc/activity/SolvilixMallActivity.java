package com.solvilix.biz.misc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import org.apache.commons.lang.StringUtils;

/**
 * The online store: the site's mall pages ("/web/mall" and its sub pages, such as
 * "/products/7") shown in the in-app web page.
 */
public class SolvilixMallActivity extends SolvilixWebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page to load is the mall's home unless a sub page was asked for.
        getIntent().putExtra("url", HttpUrlBuilder.getAbsoluteUrl(
                "/web/mall" + StringUtils.trimToEmpty(getIntent().getStringExtra("path"))));
        super.onCreate(savedInstanceState);
    }

    public static Intent createIntent(Context context, String path) {
        Intent intent = new Intent(context, SolvilixMallActivity.class);
        intent.putExtra("path", path);
        return intent;
    }
}
