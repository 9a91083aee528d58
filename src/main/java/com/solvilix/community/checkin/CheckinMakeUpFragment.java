/*
 * Lists past days that can still get a make-up check-in, and opens the make-up screen for a tapped
 * day. Each start clears the rows and calls fetchCheckinMakeup, which shows the loading footer and
 * requests per-date data. The success handler keeps past days that are finished but not checked.
 * It stores their tasks in dataHashMap keyed by date, adds a row with a built summary and hands
 * the list to the adapter. When a row is tapped, the adapter calls checkinMakeup, which reads that
 * date's tasks and day count back from these two structures.
 */
package com.solvilix.community.checkin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.R;
import com.solvilix.community.model.Checkin;
import com.solvilix.community.model.CheckinList;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckinMakeUpFragment extends BaseFragment<APIClient> implements CheckinMakeUpAdapter.Callback {

    private ListView mCheckinMakeUpListView;
    private View mCheckinMakeUpFooterView;
    private CheckinMakeUpAdapter mCheckinMakeUpListAdapter;

    /**
     * Rows shown by the adapter; this same list object is handed to it and refilled in place by
     * each fetch.
     */
    private List<CheckinList> checkinList = new ArrayList<>();

    // 记录当前那些天是有数据的
    private HashMap<String, Checkin> dataHashMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.community_fragment_checkin_makeup_list, null);
        mCheckinMakeUpListView = (ListView) rootView.findViewById(R.id.checkin_list);
        mCheckinMakeUpFooterView = inflater.inflate(R.layout.item_load_more, null);
        mCheckinMakeUpListAdapter = new CheckinMakeUpAdapter(getActivity(), this);
        // The loading footer is added before setAdapter, which ListView on older Android versions
        // requires; the footer helpers below later remove and re-add it.
        mCheckinMakeUpListView.addFooterView(mCheckinMakeUpFooterView);
        mCheckinMakeUpListView.setAdapter(mCheckinMakeUpListAdapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing on every start, before the new fetch, keeps a return to this screen from
        // duplicating rows.
        checkinList.clear();
        mCheckinMakeUpListAdapter.setCheckinList(checkinList);
        fetchCheckinMakeup();
    }

    private void fetchCheckinMakeup() {
        showFooterView();
        mClient.checkinMakeup(getActivity(), new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement element) {
                JsonObject json = element.getAsJsonObject();
                // Date keys are compared as plain strings, which works because this zero-padded
                // year-month-day pattern sorts in date order.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String currentTime = df.format(new Date());
                if (json != null) {
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        String date = entry.getKey();
                        JsonElement data = entry.getValue();
                        boolean dateFlag = false;
                        // Only keys strictly earlier than today pass: today's own key compares
                        // equal and gives 0, and a later key gives a negative result.
                        if (currentTime.compareTo(date) > 0) {
                            dateFlag = true;
                        }
                        CheckinList checkinMakeupData = new CheckinList();
                        // A day qualifies when it is past, its checked flag is false and its
                        // finished flag is true; its tasks are kept in dataHashMap for a later tap
                        // on its row.
                        if (dateFlag && !data.getAsJsonObject().get("checked").getAsBoolean() && data.getAsJsonObject().get("finished").getAsBoolean()) {
                            JsonArray arr = data.getAsJsonObject().get("tasks").getAsJsonArray();
                            Checkin tasksData = new Checkin();
                            tasksData.tasks = Checkin.Task.createList(arr, Checkin.Task.class);
                            dataHashMap.put(date, tasksData);
                            int numCheckinDays = data.getAsJsonObject().get("num_checkin_days").getAsInt();
                            checkinMakeupData.checkinDate = date;
                            checkinMakeupData.numCheckinDays = numCheckinDays;
                            checkinMakeupData.isCheckinMakeup = true;
                            checkinMakeupData.info = buildInfo(tasksData.tasks);
                            checkinList.add(checkinMakeupData);
                        }
                    }
                    // When no day qualifies, the empty-state view is shown instead and the adapter
                    // keeps the cleared list.
                    if (checkinList.size() > 0) {
                        mCheckinMakeUpListAdapter.setCheckinList(checkinList);
                    } else {
                        View view = getView().findViewById(R.id.no_checkin_makeup);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    hideFooterView();
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorData) {
                hideFooterView();
                if (!handleCommonException(error)) {
                    showToast(error.getMessage());
                }
            }
        });
    }

    /**
     * Builds a row summary: a fixed prefix, then one count phrase per task using the amount done
     * today (numToday minus numLeft), joined by full-width commas with the last one dropped. For
     * example, a bdc task with numToday 50 and numLeft 20 adds 30 words. Tasks with nothing done
     * or an unlisted name add nothing, so the result can be the bare prefix; a null or empty list
     * gives an empty string.
     */
    private String buildInfo(List<Checkin.Task> tasks) {
        String infoStr = "";
        if (tasks != null && tasks.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("学习了");
            for (int i = 0; i < tasks.size(); i++) {
                Checkin.Task task = tasks.get(i);
                int total = task.meta.numToday - task.meta.numLeft;
                if (total == 0) {
                    continue;
                }
                if ("bdc".equals(task.name)) {
                    sb.append(total + "个单词，");
                } else if ("listen".equals(task.name)) {
                    sb.append(total + "篇听力，");
                } else if ("read".equals(task.name)) {
                    sb.append(total + "篇阅读，");
                } else if ("sentence".equals(task.name)) {
                    sb.append(total + "个句子，");
                }
            }
            infoStr = sb.toString();
            if (infoStr.endsWith("，")) {
                infoStr = infoStr.substring(0, infoStr.length() - 1);
            }
        }
        return infoStr;
    }

    /**
     * Adapter callback for a tapped row. It ignores dates the fetch did not record and reads that
     * date's numCheckinDays from the list, 0 if no row matches. It then opens the make-up screen
     * with one more than that, so 4 becomes 5, together with the stored tasks.
     */
    @Override
    public void checkinMakeup(String date) {
        if (date != null && dataHashMap.get(date) != null) {
            int numCheckinDays = 0;
            for (CheckinList item : checkinList) {
                if (date.equals(item.checkinDate)) {
                    numCheckinDays = item.numCheckinDays;
                    break;
                }
            }
            startActivity(CheckinMakeUpActivity.createIntent(getActivity(),
                    date,
                    numCheckinDays + 1,
                    (dataHashMap.get(date)).tasks));
        }
    }


    /**
     * The count and null checks make both footer helpers idempotent, so repeated fetches never add
     * the footer twice or remove it when it is absent.
     */
    private void hideFooterView() {
        if (mCheckinMakeUpListView.getFooterViewsCount() > 0 &&
                mCheckinMakeUpFooterView != null) {
            mCheckinMakeUpListView.removeFooterView(mCheckinMakeUpFooterView);
        }
    }

    private void showFooterView() {
        if (mCheckinMakeUpListView.getFooterViewsCount() < 1 &&
                mCheckinMakeUpFooterView != null) {
            mCheckinMakeUpListView.addFooterView(mCheckinMakeUpFooterView);
        }
    }

}
