/*
 * Shows the daily check-in screen and submits a check-in when its button is tapped. The tap builds
 * a token with CheckinToken and sends it through CheckinApiService off the main thread. On success
 * the fragment notifies the hosting activity through CheckinCompleteListener, which onAttach
 * captured, and posts an EmptyEvent.
 */
package com.solvilix.biz.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.EmptyEvent;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 每日打卡页面.
 */
public class CheckinFragment extends BizBase {

    private CheckinCompleteListener host;

    public static CheckinFragment newInstance() {
        return new CheckinFragment();
    }

    /**
     * 打卡完成时通知 host
     */
    public interface CheckinCompleteListener {
        void onCheckinComplete();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement CheckinCompleteListener, or this cast throws
        // ClassCastException when the fragment attaches.
        host = (CheckinCompleteListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.biz_checkin_fragment_checkin, container, false);
        contentView.findViewById(R.id.checkin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCheckin();
            }
        });
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar_base);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow closes the whole activity rather than only this
                // fragment.
                getActivity().finish();
            }
        });
        return contentView;
    }

    private void doCheckin() {
        showLoading();
        String token = CheckinToken.buildCheckinToken(getActivity());
        // The request runs on the io scheduler and delivers on the main thread. It is unsubscribed
        // at DESTROY, so neither callback touches the fragment after it is destroyed.
        com.solvilix.api.checkin.CheckinApiService.getInstance(getActivity()).checkin(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement respData) {
                        handleResult(respData);
                    }

                    public void handleResult(JsonElement result) {
                        hideLoading();
                        host.onCheckinComplete();
                        // Posted after the host is notified; since the event carries no data,
                        // subscribers learn only that a check-in finished.
                        EventBusHelper.post(new EmptyEvent());
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // handleException gets the first chance at the error, and the message is
                        // toasted only when it returns false.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }
}
