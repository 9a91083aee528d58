/*
 * Loads the user's applets and picks the one whose codeName matches getCodeName(). It lists that
 * applet's purchase records newest first, with a button to disable or re-enable it. Each load,
 * disable or enable request runs on an io thread, delivers on the main thread and stops delivering
 * after the fragment's DESTROY event. Its callbacks also return early when isActivityAlive() is
 * false. Results go to the host's DueInfoListener as due date, days remaining and state. They also
 * go through updateAppletState to the subclass hook onPurchaseFinished.
 */
package com.solvilix.biz.market;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.AppletService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.Applet;
import com.solvilix.biz.common.util.AppletStatusHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public abstract class PurchaseRecordFragment extends BizBase implements View.OnClickListener {

    /**
     * Set in onAttach by a cast, so a host that is not a SnapshotFeedbackActivity fails there with
     * a ClassCastException.
     */
    private SnapshotFeedbackActivity activity;

    /**
     * Null until onCreateView runs, which is why the three indicator helpers check it first.
     */
    private IndicatorWrapper indicator;
    private LinearLayout noRecordContainer;
    private ListView recordsList;
    private View disableButton;
    private View enableButton;
    private TextView disableButtonText;

    private LayoutInflater inflater;
    /**
     * Set by showApplet and read by both buttons. It stays 0 until a load finds a matching applet.
     */
    private long appletId;
    private SimpleDateFormat dueDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Set by the host's pager adapter and notified only from main-thread callbacks.
     */
    private DueInfoListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SnapshotFeedbackActivity) activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.biz_fragment_applet_purchase_record, null);
        indicator = (IndicatorWrapper) root.findViewById(R.id.indicator_wrapper);
        // The wrapper's failure callback retries the full load, not just the last request.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadRecords();
            }
        });

        noRecordContainer = (LinearLayout) root.findViewById(R.id.no_record_container);
        recordsList = (ListView) root.findViewById(R.id.purchase_records_list);
        disableButton = root.findViewById(R.id.purchase_disable_btn);
        enableButton = root.findViewById(R.id.purchase_enable_btn);
        disableButtonText = (TextView) root.findViewById(R.id.purchase_disable_btn_text);

        disableButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);

        // All content starts hidden. showApplet later shows either the list with one of the two
        // buttons, or the empty-state container.
        noRecordContainer.setVisibility(View.GONE);
        recordsList.setVisibility(View.GONE);
        disableButton.setVisibility(View.GONE);
        enableButton.setVisibility(View.GONE);

        // The header is added once here, before showApplet sets any adapter. Reloads replace only
        // the adapter, so the header stays.
        View header = this.inflater.inflate(R.layout.biz_layout_item_purchase_record_header, null);
        recordsList.addHeaderView(header);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the host exists, because the request needs getActivity() and
        // the user id read from the context.
        loadRecords();
    }

    public abstract String getCodeName();

    public abstract String getDisableMessage();

    // call to reload records after buying applet
    public void loadRecords() {

        // When isActivityAlive() is false, nothing happens, not even the loading indicator.
        if (!isActivityAlive()) {
            return;
        }

        showIndicatorLoading();
        // Requests every applet the user has, not only this page's applet.
        AppletService.getInstance(getActivity())
                .getUserApplets(UserPreferences.getUserId(getContext()))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<Applet>>() {
                    @Override
                    public void onSuccess(List<Applet> applets) {
                        onApplets(applets);
                    }

                    public void onApplets(List<Applet> applets) {
                        if (!isActivityAlive()) {
                            return;
                        }

                        showContent();
                        // The whole list goes to applyAll before showApplet picks out this page's
                        // applet.
                        AppletStatusHelper.applyAll(activity, applets);

                        showApplet(applets);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!isActivityAlive()) {
                            return;
                        }

                        showFailure();
                    }
                });
    }

    /**
     * Uses only the first applet whose codeName equals getCodeName(); StringUtils.equals treats
     * two nulls as equal. With no match, the empty-state container is shown. With a match whose
     * buyRecords is null, it returns with the views unchanged and no listener call. Otherwise a
     * new adapter replaces the old one, so a reload after purchase rebuilds every row.
     */
    private void showApplet(List<Applet> applets) {

        String codeName = getCodeName();

        for (Applet applet : applets) {
            if (!StringUtils.equals(codeName, applet.codeName)) {
                continue;
            }

            // Stored before the buyRecords check, so the id is kept even when the method stops
            // early.
            appletId = applet.id;

            if (applet.buyRecords == null) {
                return;
            }

            PurchaseRecordAdapter adapter = new PurchaseRecordAdapter(activity);
            // An empty record list leaves the new adapter empty, so only the header row shows.
            adapter.setRecords(sortRecords(applet.buyRecords));
            recordsList.setAdapter(adapter);
            recordsList.setVisibility(View.VISIBLE);

            // state 3: the applet is disabled
            if (applet.state == 3) {
                enableButton.setVisibility(View.VISIBLE);
                disableButton.setVisibility(View.GONE);
            } else {
                enableButton.setVisibility(View.GONE);
                disableButton.setVisibility(View.VISIBLE);
                // The placeholder is filled with applet.applet.
                disableButtonText.setText(String.format("停用并隐藏%s", applet.applet));
            }

            // An unparsable due date reaches the listener as an empty string.
            String dueDate = formatDueDate(applet.dueDate);
            if (listener != null) {
                listener.onDueInfoChanged(dueDate, applet.daysRemain, applet.state);
            }
            return;
        }

        // Reached only when the loop finds no match, which includes an empty applet list.
        noRecordContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts the given list in place and returns the same list, newest first, by comparing time
     * strings in reverse. For the zero-padded "yyyy-MM-dd HH:mm:ss" form that the adapter parses,
     * string order matches time order.
     */
    private List<Applet.BuyRecord> sortRecords(List<Applet.BuyRecord> records) {
        Collections.sort(records, new Comparator<Applet.BuyRecord>() {

            @Override
            public int compare(Applet.BuyRecord lhs, Applet.BuyRecord rhs) {
                return rhs.time.compareTo(lhs.time);
            }
        });
        return records;
    }

    /**
     * Calendar.MONTH counts from zero, so 1 is added, and the year is shortened by subtracting
     * 2000. No part is zero-padded, so one-digit months and days stay one digit. Any parse
     * failure, including null, gives an empty string.
     */
    private String formatDueDate(String dueDate) {
        String res = "";
        try {
            Date d = dueDateFormat.parse(dueDate);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            res = (c.get(Calendar.YEAR) - 2000) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            // an unparsable due date leaves the text empty
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.purchase_disable_btn) {
            confirmDisable();
        } else if (id == R.id.purchase_enable_btn) {
            // Uses the id from the last successful load, or 0 if no load has matched yet.
            enableApplet(appletId);
        }
    }

    /**
     * Only the positive button calls disableApplet. The negative button has no listener and just
     * closes the dialog.
     */
    private void confirmDisable() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getDisableMessage())
                .setTitle("提示")
                .setPositiveButton("停用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disableApplet(appletId);
                    }
                }).setNegativeButton("取消", null).show();

    }

    /**
     * On success the steps run in order. The listener refreshes the host's status line, then the
     * buttons swap. Next onDisableSucceeded runs the subclass's disable handling, and
     * updateAppletState reports the server's state. On failure, handleException handles the error
     * first, and the message is toasted only when it returns false.
     */
    private void disableApplet(long appletId) {
        if (!isActivityAlive()) {
            return;
        }

        showLoading();
        AppletService.getInstance(getActivity())
                .disable(appletId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<Applet>() {
                    @Override
                    public void onSuccess(Applet applet) {
                        onApplet(applet);
                    }

                    public void onApplet(Applet applet) {
                        if (!isActivityAlive()) {
                            return;
                        }

                        if (listener != null) {
                            String dueDate = formatDueDate(applet.dueDate);
                            listener.onDueInfoChanged(dueDate, applet.daysRemain, applet.state);
                        }
                        enableButton.setVisibility(View.VISIBLE);
                        disableButton.setVisibility(View.GONE);
                        onDisableSucceeded();
                        // Passes the state returned by the server, not an assumed disabled value.
                        updateAppletState(applet.state);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!isActivityAlive()) {
                            return;
                        }

                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Mirrors disableApplet without the onDisableSucceeded step. On success the listener is
     * notified, the disable button comes back, and the server's state is reported.
     */
    private void enableApplet(long appletId) {

        if (!isActivityAlive()) {
            return;
        }

        showLoading();
        AppletService.getInstance(getActivity())
                .enable(appletId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<Applet>() {
                    @Override
                    public void onSuccess(Applet applet) {
                        onApplet(applet);
                    }

                    public void onApplet(Applet applet) {
                        if (!isActivityAlive()) {
                            return;
                        }

                        if (listener != null) {
                            String dueDate = formatDueDate(applet.dueDate);
                            listener.onDueInfoChanged(dueDate, applet.daysRemain, applet.state);
                        }
                        disableButton.setVisibility(View.VISIBLE);
                        enableButton.setVisibility(View.GONE);
                        updateAppletState(applet.state);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!isActivityAlive()) {
                            return;
                        }

                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    public abstract void onDisableSucceeded();

    /**
     * Reads the stored state for this code name before calling onPurchaseFinished. The shown
     * subclasses save the new state inside that hook, so the comparison is between the previously
     * stored state and the server's state. Its result decides whether the subclass posts its
     * PageRange event.
     */
    public void updateAppletState(int state) {
        int currentState = AppletStatusHelper.getState(this.activity, getCodeName());
        boolean success = AppletStatusHelper.isStateCompatible(currentState, state);
        onPurchaseFinished(state, success);
    }

    public abstract void onPurchaseFinished(int newState, boolean success);

    private void showIndicatorLoading() {
        if (indicator != null) {
            indicator.showLoading();
        }
    }

    private void showContent() {
        if (indicator != null) {
            indicator.showContent();
        }
    }

    private void showFailure() {
        if (indicator != null) {
            indicator.showFailure();
        }
    }

    public void setDueInfoListener(DueInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the due date already formatted by formatDueDate (empty when it can't be parsed), the
     * days remaining and the raw state code.
     */
    public interface DueInfoListener {
        void onDueInfoChanged(String dueDate, int remainDays, int state);
    }

}
