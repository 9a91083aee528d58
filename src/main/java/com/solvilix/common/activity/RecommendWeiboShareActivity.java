/*
 * Lets the user write a short recommendation and share it to Weibo. The share menu item asks the
 * server for a share image URL. On success it joins the typed text with a fixed string resource
 * and passes the text and URL to SocialService.shareRecommend. A progress dialog is shown when the
 * request starts.
 */
package com.solvilix.common.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.sns.SocialService;
import com.solvilix.util.LogoUtil;

import org.apache.commons.lang.StringUtils;

public class RecommendWeiboShareActivity extends CommonBaseActivity {

    private EditText mEtShareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEtShareContent = (EditText) findViewById(R.id.content);
        ImageView ivLogo = (ImageView) this.findViewById(R.id.app_logo);
        ivLogo.setImageResource(LogoUtil.getAppLogo(this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.actionbar_weibo_share,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class sees the item first; its result is ignored and every item reports
        // handled.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.share) {
            share();
        }

        return true;
    }

    private void share() {
        showProgressDialog();
        mClient.shareImage(this,  new DataResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                // Null data gives no image URL, so nothing is shared.
                if (data != null) {
                    shareToWeibo(data.getAsString());
                }
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement data) {
                if (!handleCommonException(exception)) {
                    showToast(exception.getMessage());
                }
            }
        });
    }

    protected void shareToWeibo(String shareImgUrl) {
        String content = mEtShareContent.getText().toString();
        StringBuilder sb = new StringBuilder();
        // Blank input, such as only spaces, is dropped; otherwise a space follows it. Example:
        // "Great app" becomes "Great app " plus the copywriter string.
        if (StringUtils.isNotBlank(content)) {
            sb.append(content).append(" ");
        }
        sb.append(getResources().getString(R.string.share_weibo_copywriter));

        SocialService.shareRecommend(this, sb.toString(), shareImgUrl);
    }
}
