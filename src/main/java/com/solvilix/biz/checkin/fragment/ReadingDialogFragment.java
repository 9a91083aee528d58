/*
 * A title-less dialog fragment showing a NewsReaderCard driven by CheckinAppPresenter, which
 * reports back through this fragment's listener methods; each outcome is forwarded to the host
 * CheckinActivity and closes the dialog.
 */
package com.solvilix.biz.checkin.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.biz.checkin.CheckinActivity;
import com.solvilix.biz.checkin.R;
import com.solvilix.biz.checkin.presenter.CheckinAppPresenter;
import com.solvilix.biz.checkin.view.card.NewsReaderCard;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

public class ReadingDialogFragment extends DialogFragment implements CheckinFragmentListener {

    private CheckinActivity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CheckinActivity; the success and failure callbacks below call its
        // methods.
        hostActivity = (CheckinActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Theme 0 keeps the default dialog theme while dropping the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_checkin_fragment_reading_dialog, container, false);
        NewsReaderCard panel = new NewsReaderCard(view);
        // A new presenter is created and onShare started on every view creation, with two fixed
        // titles.
        CheckinAppPresenter anThePresenter = new CheckinAppPresenter(
                (SnapshotFeedbackActivity) getActivity(), this, panel);
        anThePresenter.onShare("示例日报", "示例文库");
        return view;
    }

    @Override
    public void onFailure(String msg) {
        hostActivity.onReadingFailure(msg);
        // dismissAllowingStateLoss does not throw if the host has already saved its state when
        // this callback runs.
        dismissAllowingStateLoss();
    }

    @Override
    public void onSuccess() {
        hostActivity.onReadingSuccess();
        dismissAllowingStateLoss();
    }
}
