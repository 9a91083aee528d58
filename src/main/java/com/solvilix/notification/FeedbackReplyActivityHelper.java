/*
 * Shows one feedback thread and lets the user add replies. onCreate reads the thread id from the
 * intent, binds an adapter to an empty list and loads the thread. The load puts the user's
 * original feedback first, then each reply, into the same list the adapter reads. reply() posts
 * new text and, on success, appends it locally as the user's own row instead of reloading.
 * Subclasses choose the row layout through getListItemLayout.
 */
package com.solvilix.notification;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.R;
import com.solvilix.app.BaseActivityHelper;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.util.PrettyDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FeedbackReplyActivityHelper<T extends APIClient> extends BaseActivityHelper<T> {

    FeedbackAdapter mAdapter;
    
    ListView mListView;

    ImageButton mReplyButton;

    EditText mContentText;

    ArrayList<Feedback> mFeedbacks;
    
    /**
     * Thread id from the intent, or -1 when the extra is absent; it is sent as-is in both the load
     * and reply requests.
     */
    int mReplyId;
    
    /**
     * Intent extra key under which the caller must put the thread id as an int.
     */
    public static final String FEEDBACK_ID_EXTRA_KEY = "FEEDBACK_ID";

    public FeedbackReplyActivityHelper(SolvilixActivity<T> activity) {
        super(activity);
    }
    
    /**
     * Row layout; it must contain views with ids name, content and time, which getView looks up.
     */
    public abstract int getListItemLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        mReplyId = getIntent().getIntExtra(FEEDBACK_ID_EXTRA_KEY, -1);
        d("mReplyId:"+mReplyId);
        
        mContentText = (EditText) findViewById(R.id.content);
        
        // The adapter keeps this same list, so adding to mFeedbacks and then calling
        // notifyDataSetChanged is how rows appear.
        mFeedbacks = new ArrayList<FeedbackReplyActivityHelper.Feedback>();
        
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new FeedbackAdapter(mFeedbacks);
        mListView.setAdapter(mAdapter);
        load();
    }
    
    private void load() {
        // Rows are appended to mFeedbacks without clearing it, so load runs once, from onCreate.
        mClient.feedback(c, mReplyId, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement element) {
                JsonObject response = element.getAsJsonObject().getAsJsonObject("feedback");
                
                // 第一条
                Feedback fb = new Feedback();
                // The original feedback's content and report_time form the first row, labelled
                // with the user's own name string.
                fb.content = response.getAsJsonPrimitive("content").getAsString();
                fb.name = getResources().getString(R.string.me);
                fb.time = PrettyDateUtil.prettyDate(response.getAsJsonPrimitive("report_time").getAsString());
                mFeedbacks.add(fb);
                
                JsonArray arr = response.getAsJsonArray("feedback_replies");
                Iterator<JsonElement> iterator = arr.iterator();
 
                while (iterator.hasNext()) {
                    Feedback replyItem = new Feedback();
                    JsonObject obj = iterator.next().getAsJsonObject();
                    // Replies use content_html, so reply rows carry HTML that getView rewrites and
                    // renders.
                    replyItem.content = obj.getAsJsonPrimitive("content_html").getAsString();
                    replyItem.name = obj.getAsJsonPrimitive("replier_name").getAsString();
                    replyItem.time = PrettyDateUtil.prettyDate(obj.getAsJsonPrimitive("reply_time").getAsString());
                    mFeedbacks.add(replyItem);
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                dismissProgressDialog();
                handleCommonException(e);
            }
        });
    }
    
    public void reply() {
        final String content = mContentText.getText().toString();
        // Empty text shows a toast and sends nothing.
        if (content == null || content.length() == 0) {
            showToast(R.string.feedback_empty);
            return;
        }

        showProgressDialog();
        mClient.feedbackReply(c, mReplyId, content, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode,JsonElement element) {
                d("feedbackReply success");
                
                // The appended row takes the field's text at response time, and the field is then
                // cleared.
                final String s = mContentText.getText().toString();
                mContentText.setText("");
                
                Feedback feedback = new Feedback();
                feedback.content = s;
                feedback.name = getString(R.string.me);
                // The local row is stamped with the device's current time.
                feedback.time = PrettyDateUtil.prettyDate(new Date());
                
                mFeedbacks.add(feedback);
                mAdapter.notifyDataSetChanged();
                // Scrolls to the end so the new row is visible.
                mListView.setSelection(mListView.getCount());
                
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                // handleCommonException closes the progress dialog. The text stays in the field,
                // so the user can send it again.
                handleCommonException(e);
                showToast(getString(R.string.reply_fail));
            }
        });
        
    }
    
    /**
     * One display row: a formatted time, HTML or plain content, and the sender name.
     */
    private static class Feedback {
        String content;
        String time;
        String name;
    }

    private class FeedbackAdapter extends BaseAdapter {

        ArrayList<Feedback> data;

        public FeedbackAdapter(ArrayList<Feedback> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, because rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag; only new rows are inflated and
            // have their three text views looked up.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(getListItemLayout(), null);
                holder = new ViewHolder();
                holder.mName = (TextView) convertView.findViewById(R.id.name);
                holder.mContent = (TextView) convertView.findViewById(R.id.content);
                holder.mTime = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Feedback fb = (Feedback) getItem(position);
            holder.mName.setText(fb.name);
            
            String bodyHtml = fb.content;
            // Captures the double-quoted href value of each anchor tag; for example, <a
            // href="/help"> yields /help.
            String regex = "<a[\\s]+href[\\s]*=[\\s]*\"([^<\"]+)\"";
            Pattern p = Pattern.compile(regex);
    
            Matcher matcher = p.matcher(bodyHtml);
            String result;
            
            while (matcher.find()) {
                result = matcher.group(1);
                String newResult;
                // Relative paths starting with / get the site's fixed host prefix, so /help
                // becomes that host followed by /help.
                if (result.startsWith("/")) {
                    newResult = "http://www.wordapp.example" + result;
                    // String.replace swaps every occurrence of the matched text in the body, while
                    // the matcher keeps scanning the original string.
                    bodyHtml = bodyHtml.replace(result, newResult);
                } else if (result.startsWith("http://") || result.startsWith("https://")) {
                    // Absolute http and https links are left as they are.
                    continue;
                } else {
                    newResult = "http://" + result;
                    bodyHtml = bodyHtml.replace(result, newResult);
                }
            }
            
    
            // Paragraph tags are removed and newlines become <br/>, so Html.fromHtml keeps the
            // line breaks without paragraph spacing.
            bodyHtml = bodyHtml.replaceAll("<p>", "");
            bodyHtml = bodyHtml.replaceAll("</p>", "");
            bodyHtml = bodyHtml.replaceAll("\n", "<br/>");
            
            holder.mContent.setText(Html.fromHtml(bodyHtml));
            // LinkMovementMethod makes the rewritten anchors clickable.
            holder.mContent.setMovementMethod(LinkMovementMethod.getInstance());
            
            holder.mTime.setText(fb.time);
            
            // Rows alternate between two grey shades: even positions get the first shade and odd
            // positions the second.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(0xFFE7E7E7);
            } else {
                convertView.setBackgroundColor(0xFFF5F5F5);
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        class ViewHolder {
            TextView mName;
            TextView mContent;
            TextView mTime;
        }
    }
}
