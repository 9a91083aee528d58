/*
 * Prefills a URL field with a default admin address and the cursor at the end; on confirm, any
 * non-blank text is passed unchanged to the web page activity, and blank input only shows a toast.
 */
package com.solvilix.biz.misc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Debug page that opens any entered URL in SolvilixWebPageActivity.
 */
public class WebViewDebugActivity extends SnapshotFeedbackActivity{

    private EditText urlInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_webview_debug);
        getSupportActionBar().setTitle("自定义 WebView 测试页面");

        urlInput = (EditText) findViewById(R.id.url);
        String url = "https://test.admin.app.example/admin";
        urlInput.setText(url);
        // Puts the cursor after the prefilled text so typing appends to it.
        urlInput.setSelection(url.length());

        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl();
            }
        });

    }



    private void openUrl() {
        String url = urlInput.getText().toString();
        // isBlank is true for empty or whitespace-only text; any other text, leading or trailing
        // spaces included, is passed on as typed.
        if (StringUtils.isBlank(url)) {
            toast("请输入一个链接");
        } else {
            Intent intent = SolvilixWebPageActivity.createIntent(this, url);
            startActivity(intent);
        }
    }
}
