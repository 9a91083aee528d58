/*
 * Shows one FAQ entry passed in by intent extras. createIntent packs a title and a Markdown body,
 * onCreate reads them back, and showContent renders the body as styled text. The action bar menu
 * offers a feedback item that opens NewFeedbackActivity and closes this screen.
 */
package com.solvilix.biz.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.MarkdownUtils;

import org.apache.commons.lang.StringUtils;

public class FAQDetailActivity extends SnapshotFeedbackActivity {

    private TextView titleView;
    private TextView contentView;

    /**
     * The extra keys "title" and "content" must match the keys onCreate reads back, and content is
     * treated as Markdown.
     */
    public static Intent createIntent(Context context, String title, String content){
        Intent intent = new Intent(context, FAQDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_faq_detail);
        titleView = (TextView)findViewById(R.id.title);
        contentView = (TextView)findViewById(R.id.content);
        // Both views must be found before this call, because showContent writes to both fields.
        showContent(getIntent().getStringExtra("title"), getIntent().getStringExtra("content"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.biz_actionbar_help, mMenu);
        return super.onCreateOptionsMenu(mMenu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.feedback){
            Intent intent = new Intent(this, NewFeedbackActivity.class);
            startActivity(intent);
            // finish removes this screen, so Back from the new-feedback screen does not return
            // here.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showContent(String title, String content){
        // trimToEmpty shows an empty title, not a null one, when the extra is missing.
        titleView.setText(StringUtils.trimToEmpty(title));
        // Markdown is converted to HTML first, then Html.fromHtml turns that HTML into styled text
        // the TextView can display.
        contentView.setText(Html.fromHtml(MarkdownUtils.markdownToHtml(content)));
    }
}
