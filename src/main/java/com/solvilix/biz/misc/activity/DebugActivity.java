/*
 * A debug settings screen. A switch stores the debug-mode flag and shows or hides the options
 * panel. The confirm button stores the API and web base URL overrides, but only those that are not
 * blank. One onClick handles confirm and the four entries that open other debug screens. Stored
 * URLs are filled into the inputs only if debug mode was already on when the screen was created.
 */
package com.solvilix.biz.misc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.react.debug.ReactDebugActivity;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.flex.FlexDebugActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import org.apache.commons.lang.StringUtils;

public class DebugActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

    private EditText apiBaseUrlInput;
    private EditText webBaseUrlInput;
    private LinearLayout optionContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_debug);

        // Read once here. It sets the switch's starting state, decides whether saved URLs are
        // loaded, and decides whether the panel starts hidden.
        boolean isDebugMode = CommonPrefs.isDebugMode(this);

        apiBaseUrlInput = (EditText) findViewById(R.id.api_base_url);
        webBaseUrlInput = (EditText) findViewById(R.id.web_base_url);
        optionContainer = (LinearLayout) findViewById(R.id.debug_option_container);
        ((TextView) findViewById(R.id.flex)).setOnClickListener(this);
        ((TextView) findViewById(R.id.webview)).setOnClickListener(this);

        ((TextView)findViewById(R.id.patch)).setOnClickListener(this);
        ((TextView)findViewById(R.id.react)).setOnClickListener(this);

        final SwitchCompat modeSwitch = (SwitchCompat) findViewById(R.id.debug_switch);
        modeSwitch.setChecked(isDebugMode);
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved through the application context, and the panel's visibility
                // changes at once, without rebuilding the screen.
                if (isChecked) {
                    CommonPrefs.setDebugMode(getApplicationContext(), true);
                    optionContainer.setVisibility(View.VISIBLE);
                } else {
                    CommonPrefs.setDebugMode(getApplicationContext(), false);
                    optionContainer.setVisibility(View.GONE);
                }
            }
        });

        if (isDebugMode) {
            String apiBaseUrl = CommonPrefs.getApiBaseUrl(getApplicationContext());
            if (StringUtils.isNotBlank(apiBaseUrl)) {
                apiBaseUrlInput.setText(apiBaseUrl);
                // Puts the cursor at the end of the filled-in URL so it can be edited straight
                // away.
                apiBaseUrlInput.setSelection(apiBaseUrl.length());
            }
            String webBaseUrl = CommonPrefs.getWebBaseUrl(getApplicationContext());
            if (StringUtils.isNotBlank(webBaseUrl)) {
                webBaseUrlInput.setText(webBaseUrl);
                webBaseUrlInput.setSelection(webBaseUrl.length());
            }
        } else {
            // With debug mode off, the panel starts hidden and the inputs stay empty.
            optionContainer.setVisibility(View.GONE);
        }

        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // A blank field leaves its stored URL as it was. The toast appears only if at least
            // one field was saved.
            boolean isSet = false;
            String apiBaseUrl = apiBaseUrlInput.getText().toString();
            if (StringUtils.isNotBlank(apiBaseUrl)) {
                CommonPrefs.setApiBaseUrl(this, apiBaseUrl);
                isSet = true;
            }
            String webBaseUrl = webBaseUrlInput.getText().toString();
            if (StringUtils.isNotBlank(webBaseUrl)) {
                CommonPrefs.setWebBaseUrl(this, webBaseUrl);
                isSet = true;
            }
            if (isSet) {
                toast("设置成功");
            }
        }
        // This chain is separate from the confirm check above. Confirm matches none of these ids,
        // so confirm only saves.
        if(v.getId() == R.id.flex) {
            Intent intent = new Intent(this, FlexDebugActivity.class);
            startActivity(intent);
        } else if(v.getId() == R.id.webview) {
            Intent intent = SolvilixWebPageActivity.createIntent(this,"https://www.learning.example/web/zero/urls");
            startActivity(new Intent(intent));
        } else if (v.getId() == R.id.patch){
            // Opens the patch debug screen through the class name exactly as it is spelled.
            Intent intent = new Intent(this, TinkerDebugActiviey.class);
            startActivity(intent);
        } else if (v.getId() == R.id.react) {
            startActivity(new Intent(this, ReactDebugActivity.class));
        }
    }

}
