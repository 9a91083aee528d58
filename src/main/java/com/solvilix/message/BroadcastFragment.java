/*
 * Shows the latest broadcasts as a list of HTML texts whose links open screens inside the app.
 * onCreateView inflates the layout, finds the list and the loading indicator, then calls
 * fetchBroadcast. fetchBroadcast asks the activity's APIClient for broadcasts, collects the JSON
 * array as objects and hands them to a BroadcastAdapter. Each row renders its "content" field as
 * HTML and replaces every URLSpan with a CustomUrlSpan. A click on such a span goes to dispatch
 * first and falls back to the system viewer only when no pattern matches. The host activity must
 * implement BroadcastTabSwitch; onAttach stores it as holder, and it receives the footprint and
 * login jumps.
 */
package com.solvilix.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.common.activity.SolvilixWebPageActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.widget.IndicatorWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BroadcastFragment extends BaseFragment<APIClient> {

    private ListView broadcastListView;
    private IndicatorWrapper mIndicatorWrapper;

    /**
     * 和当前Fragment相关联的activity必须实现该接口,分别应对点击了某条广播的不同url的情况进行相应的动作定制
     */
    public static interface BroadcastTabSwitch {
        public void jumpToFootprint(long articleId);

        public void jumpToLogin();
    }

    /**
     * Host activity cast in onAttach; used by dispatch for footprint article links and by the
     * authentication-failure path for login.
     */
    private BroadcastTabSwitch holder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting on attach makes a host without BroadcastTabSwitch fail at once, with a message
        // naming the activity, instead of later on a click.
        try {
            holder = (BroadcastTabSwitch) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement BroadcastTabSwitch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_broadcast, container, false);
        broadcastListView = (ListView) v.findViewById(R.id.broadcast_list);
        mIndicatorWrapper = (IndicatorWrapper) v.findViewById(R.id.indicator_wrapper);
        // The list and indicator must be found before this call, because the request callbacks and
        // showIndicator use them; each new view starts a fresh request.
        fetchBroadcast();
        return v;
    }


    public void fetchBroadcast() {
        // Skips the request when isAttached() is false, since the client is reached through
        // getBaseActivity().
        if (!isAttached()) return;

        showIndicator();
        getBaseActivity().getClient().latestBroadcast(null, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement response) {
                List<JsonObject> data = new ArrayList<JsonObject>();
                // The response must be a JSON array of objects; Gson's getAsJsonArray and
                // getAsJsonObject throw on any other shape.
                JsonArray array = response.getAsJsonArray();
                Iterator<JsonElement> iterator = array.iterator();
                JsonObject jsonObj;
                while (iterator.hasNext()) {
                    jsonObj = iterator.next().getAsJsonObject();
                    data.add(jsonObj);
                }

                // sortBroadcastList hands back the same list without reordering, so rows keep the
                // order of the response.
                sortBroadcastList(data);

                // Each successful fetch sets a new adapter rather than updating the old one.
                broadcastListView.setAdapter(new BroadcastAdapter(data));
                hideIndicator();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                hideIndicator();
                // handleCommonException gets the first chance at the error; only when it returns
                // false is the exception's own message shown as a toast.
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onAuthenticationFailure() {
                hideIndicator();
                // Stops if there is no activity or it is already finishing; otherwise it asks the
                // host to go to login and then finishes the current activity.
                if (getActivity() == null || getBaseActivity().isFinishing()) return;
                if (holder != null) {
                    holder.jumpToLogin();
                }
                getActivity().finish();
            }
        });
    }

    public void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }


    public void hideIndicator() {
        mIndicatorWrapper.hideIndicator();
    }

    private List<JsonObject> sortBroadcastList(List<JsonObject> data) {
        return data;
    }

    /*
     * 广播文字的url监听
     */
    private class CustomUrlSpan extends ClickableSpan {
        /**
         * Group 1 captures the run of digits that dispatch parses as the article id.
         */
        private final Pattern BROADCAST_URL_FILTER_FOOTPRINT_ARTICLE = Pattern.compile("http://www.app.example/footprints/article/([0-9]+)/");
        /**
         * Checked only after the footprint pattern fails, so article links never reach the web
         * page branch.
         */
        private final Pattern SOLVILIX_WEB_PAGE_URL = Pattern.compile("http://www.app.example/.*");

        private String url;

        CustomUrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links keep the paint's link colour but are drawn without an underline.
            ds.setUnderlineText(false);
            ds.setColor(ds.linkColor);
        }

        @Override
        public void onClick(View widget) {
            if (!dispatch(url)) {
                // 如果匹配不到页面，则调用Intent----> 系统的默认浏览器
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // Any exception from starting the viewer is swallowed, for instance when no
                    // activity can handle the URI, so the tap then does nothing.
                    getActivity().startActivity(i);
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * Returns true when either pattern is found and the url is handled inside the app. find()
         * searches anywhere in the string, so a url that only contains a match also counts.
         */
        private boolean dispatch(String url) {
            final Matcher footPrintMatcher = BROADCAST_URL_FILTER_FOOTPRINT_ARTICLE.matcher(url);
            final Matcher solvilixWebPageMatcher = SOLVILIX_WEB_PAGE_URL.matcher(url);

            boolean match = true;
            // 打开足迹文章页面
            if (footPrintMatcher.find()) {
                // Example: a url ending in footprints/article/42/ gives group(1) "42" and
                // articleId 42.
                final long articleId = Long.valueOf(footPrintMatcher.group(1));
                // With a null holder the url still counts as matched, so neither the web page nor
                // the browser opens.
                if (holder != null) {
                    holder.jumpToFootprint(articleId);
                }
            } else if (solvilixWebPageMatcher.find()) {
                Intent intent = SolvilixWebPageActivity.createIntent(getActivity(), url);
                getActivity().startActivity(intent);
            } else {
                match = false;
            }

            return match;
        }
    }


    /**
     * Keeps the list it is given by reference; each row's position doubles as its item id.
     */
    private class BroadcastAdapter extends BaseAdapter {
        private List<JsonObject> data;


        public BroadcastAdapter(List<JsonObject> data) {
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
            return position;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and tagged with its ViewHolder only when no
            // old view is passed in.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.broadcast_item, null);
                holder = new ViewHolder();
                holder.mContent = (TextView) view.findViewById(R.id.content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            JsonObject broadcast = (JsonObject) getItem(index);

            // LinkMovementMethod is what lets a tap inside the TextView reach a ClickableSpan's
            // onClick.
            holder.mContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.mContent.setText(Html.fromHtml(broadcast.get("content").getAsString()));
            // Reading the text back yields the spanned text built by Html.fromHtml, with one
            // URLSpan for each anchor.
            CharSequence text = holder.mContent.getText();
            if (text != null && text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                if (urls != null && urls.length > 0) {
                    // The copy starts with all spans, and clearSpans also drops the HTML
                    // formatting; only the link ranges, taken from the original spans, get spans
                    // back.
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();// should clear old spans

                    for (URLSpan url : urls) {
                        CustomUrlSpan urlSpan = new CustomUrlSpan(url.getURL());
                        style.setSpan(urlSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.mContent.setText(style);
                }
                // The background is set only when the text is a Spannable.
                view.setBackgroundResource(R.drawable.btn_item_normal);
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        private class ViewHolder {
            TextView mContent;
        }
    }
}
