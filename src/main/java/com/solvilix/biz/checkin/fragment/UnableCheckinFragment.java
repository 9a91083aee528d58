/*
 * Hosts the check-in screen shown when check-in cannot go ahead: the Checkin travels in the
 * arguments as JSON, a CheckinTaskPresenter drives an UnableCheckinPanel, and this fragment serves
 * as the presenter's CheckinFragmentView. The presenter is built in onCreateView and given the
 * parsed Checkin in onActivityCreated, so that order must hold. Its view calls are routed to the
 * host CheckinActivity, to finishing the activity, or to a ReadingDialogFragment.
 */
package com.solvilix.biz.checkin.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.api.checkin.model.Checkin;
import com.solvilix.base.http.Model;
import com.solvilix.biz.checkin.CheckinActivity;
import com.solvilix.biz.checkin.R;
import com.solvilix.biz.checkin.contract.CheckinListener;
import com.solvilix.biz.checkin.presenter.CheckinTaskPresenter;
import com.solvilix.biz.checkin.view.card.UnableCheckinPanel;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.app.AppCategoryHelper;

import org.apache.commons.lang.StringUtils;

public class UnableCheckinFragment extends BizBase implements
        CheckinFragmentView {

    private CheckinListener presenter;
    private CheckinActivity hostActivity;

    private ReadingDialogFragment readingDialog;

    /**
     * create checkin unable panel
     *
     * @param info checkin info
     * @return a fragment instance
     */
    public static UnableCheckinFragment newInstance(Checkin info) {
        UnableCheckinFragment unableFragment = new UnableCheckinFragment();
        Bundle bundle = new Bundle();
        // The Checkin is stored as its JSON string under the key "checkin_info", which
        // onActivityCreated parses back.
        String infoStr = Model.toJson(info);
        bundle.putString("checkin_info", infoStr);
        unableFragment.setArguments(bundle);
        return unableFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (CheckinActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_checkin_fragment_unable_checkin,
                container, false);
        Toolbar toolbarBase = (Toolbar) view.findViewById(R.id.toolbar_base);
        toolbarBase.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The toolbar's navigation button closes the whole host activity, not just this
                // fragment.
                getActivity().finish();
            }
        });
        // One dialog instance per view creation; showReadingDialog reuses it.
        readingDialog = new ReadingDialogFragment();
        UnableCheckinPanel panel = new UnableCheckinPanel(view);
        presenter = new CheckinTaskPresenter(
                (SnapshotFeedbackActivity) getActivity(), this, panel);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String jsonStr = getArguments().getString("checkin_info");
        // With a missing or blank string the presenter is never given a Checkin.
        if (StringUtils.isNotBlank(jsonStr)) {
            Checkin info = Model.fromJson(jsonStr, Checkin.class);
            presenter.onCheckin(info);
        }
    }

    @Override
    public void showError(String msg) {
        // Errors from the presenter are reported to the host as a reading failure carrying the
        // message.
        hostActivity.onReadingFailure(msg);
    }

    @Override
    public void hideLoading2() {
        // Hiding the loading state is reported to the host as a reading success.
        hostActivity.onReadingSuccess();
    }

    @Override
    public String getChannel() {
        String packageName = getActivity().getPackageName();
        // The channel is the category AppCategoryHelper maps this app's package name to;
        // getCurrentAppName returns the same value.
        return AppCategoryHelper.categoryOfCodeName(packageName);
    }

    @Override
    public String getCurrentAppName() {
        return getChannel();
    }

    @Override
    public void returnToApp() {
        getActivity().finish();
    }

    @Override
    public void openApp(String codeName) {
        hostActivity.openApp(codeName);
    }

    @Override
    public void openAppList() {
        // Choosing among several apps, or none, goes through the same reading dialog.
        showReadingDialog();
    }

    @Override
    public void showReadingDialog() {
        FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();
        fts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // isAdded skips a second show while the dialog is already attached, so repeated calls
        // don't stack dialogs.
        if (!readingDialog.isAdded()) {
            readingDialog.show(fts, "dialog");
        }
    }

}
