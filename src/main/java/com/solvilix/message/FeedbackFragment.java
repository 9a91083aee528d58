/*
 * Lists the user's feedback threads and opens a reply screen for the one tapped.
 * fetchLatestFeedbak asks the activity's APIClient for the latest feedback, collects the JSON
 * objects and sorts them with FeedbackComparator. It then shows either the list or a blank panel
 * when nothing came back. It runs from onCreateView and again from every onStart, so coming back
 * to the fragment reloads the list. The adapter is kept in a field because the item click listener
 * reads the tapped object's id and status through it. The host must implement FeedbackTabSwitch,
 * which gets the login jump on authentication failure.
 */
package com.solvilix.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.biz.feedback.NewFeedbackActivity;
import com.solvilix.common.activity.FeedbackReplyActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.util.PrettyDateUtil;
import com.solvilix.widget.IndicatorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FeedbackFragment extends BaseFragment<APIClient> {

    private View feedbackBlankView;
    private View feedbackNotBlankView;
    private ListView feedbackListView;
    /**
     * Assigned only when a non-empty response arrives; rows, and so item clicks, exist only after
     * that.
     */
    private ListAdapter feedbackAdapter;
    private IndicatorWrapper mIndicatorWrapper;


    /**
     * 和当前Fragment相关联的activity必须实现该接口,用于认证失败时跳转到登录
     */
    public static interface FeedbackTabSwitch {
        public void jumpToLogin();
    }

    private FeedbackTabSwitch holder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting on attach makes a host without FeedbackTabSwitch fail at once, with a
            // message naming the activity.
            holder = (FeedbackTabSwitch) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement FeedbackTabSwitch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        mIndicatorWrapper = (IndicatorWrapper) v.findViewById(R.id.indicator_wrapper);
        feedbackBlankView = v.findViewById(R.id.feedbak_blank);
        v.findViewById(R.id.feedback1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 新建反馈
                startActivity(new Intent(getActivity(), NewFeedbackActivity.class));
            }
        });
        feedbackNotBlankView = v.findViewById(R.id.feedbak_not_blank);
        feedbackListView = (ListView) v.findViewById(R.id.feedback_list);
        feedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {// 对点击的feedback进入回复界面
                // The position points into the sorted list the adapter holds; "id" and "status"
                // must be int-valued primitives, or Gson throws.
                JsonObject jsonObj = (JsonObject) feedbackAdapter.getItem(positon);
                int replyId = jsonObj.getAsJsonPrimitive("id").getAsInt();
                int status = jsonObj.getAsJsonPrimitive("status").getAsInt();
                FeedbackReplyActivity.start(getActivity(), replyId, status);
            }
        });

        // onStart runs after onCreateView and fetches again, so the first display issues two
        // requests.
        fetchLatestFeedbak();

        return v;
    }


    private void fetchLatestFeedbak() {
        if (!isAttached()) return;

        showIndicator();
        getBaseActivity().getClient().latestFeedback(getActivity(), new DataResponseHandler() {
            @Override
            public void onSuccess(int status, JsonElement response) {
                List<JsonObject> data = new ArrayList<JsonObject>();
                JsonArray array = response.getAsJsonArray();
                Iterator<JsonElement> iterator = array.iterator();
                JsonObject jsonObj;
                int tmpCnt = 0;
                while (iterator.hasNext()) {
                    jsonObj = iterator.next().getAsJsonObject();
                    // Every object needs a read_status field; when it is missing, get returns null
                    // and this call throws.
                    if (jsonObj.get("read_status").getAsBoolean()) {
                        tmpCnt++;
                    }
                    data.add(jsonObj);
                }

                // On an empty response the list panel is hidden and the blank panel shown;
                // INVISIBLE keeps the hidden panel's space in the layout.
                if (data.size() > 0) {
                    sortFeedbackList(data);
                    feedbackAdapter = new FeedbackAdapter(data);
                    feedbackListView.setAdapter(feedbackAdapter);
                    feedbackNotBlankView.setVisibility(View.VISIBLE);
                    feedbackBlankView.setVisibility(View.INVISIBLE);
                } else {
                    feedbackNotBlankView.setVisibility(View.INVISIBLE);
                    feedbackBlankView.setVisibility(View.VISIBLE);
                }
                hideIndicator();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                hideIndicator();
                if (!handleCommonException(e)) {
                    // Any error that handleCommonException does not handle shows a fixed
                    // network-error toast, not the exception message.
                    showToast("网络错误！");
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

    /**
     * Sorts in place and returns the same list; the caller ignores the return value.
     */
    private List<JsonObject> sortFeedbackList(List<JsonObject> data) {
        // 已读的feedback放在前面, 然后按照last_modify_time降序
        Collections.sort(data, new FeedbackComparator());

        return data;
    }


    public void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }


    public void hideIndicator() {
        mIndicatorWrapper.hideIndicator();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloading on each start means changes made while another activity was in front show up
        // on return.
        fetchLatestFeedbak();
    }


    private class FeedbackComparator implements Comparator<JsonObject> {
        @Override
        public int compare(JsonObject jsonObj1, JsonObject jsonObj2) {
            // Read items sort before unread ones; within the same read state the last_modify_time
            // strings are compared in reverse. Example: A read and B unread gives -1, so A comes
            // first. If both are read and A's time string is greater, compareTo is positive,
            // negated to negative, so A again comes first.
            return jsonObj1.get("read_status").getAsBoolean() && !jsonObj2.get("read_status").getAsBoolean() ? -1
                    : !jsonObj1.get("read_status").getAsBoolean() && jsonObj2.get("read_status").getAsBoolean() ? 1
                    : -jsonObj1.get("last_modify_time").getAsString().compareTo(jsonObj2.get("last_modify_time").getAsString());
        }
    }


    private class FeedbackAdapter extends BaseAdapter {
        private List<JsonObject> data;


        public FeedbackAdapter(List<JsonObject> data) {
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
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.feedback_item, null);
                holder = new ViewHolder();
                holder.mContent = (TextView) view.findViewById(R.id.content);
                holder.mDate = (TextView) view.findViewById(R.id.last_modify_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            JsonObject feedback = (JsonObject) getItem(index);

            // The colour is set in both branches because a recycled row may still carry the other
            // state's colour.
            if (feedback.get("read_status").getAsBoolean()) { // 已读
                holder.mContent.setTextColor(getResources().getColor(R.color.common_green));
            } else {
                holder.mContent.setTextColor(getResources().getColor(R.color.common_feedback_text));
            }
            holder.mContent.setText(feedback.getAsJsonPrimitive("content")
                    .getAsString());
            // The raw last_modify_time string is turned into display text by
            // PrettyDateUtil.prettyDate.
            holder.mDate.setText(PrettyDateUtil.prettyDate(
                    feedback.getAsJsonPrimitive("last_modify_time").getAsString()));
            return view;
        }


        @Override
        public boolean isEnabled(int position) {
            return true;
        }


        private class ViewHolder {
            TextView mContent;


            TextView mDate;
        }
    }
}
