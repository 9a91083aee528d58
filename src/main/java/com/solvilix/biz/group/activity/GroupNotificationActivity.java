/*
 * Lists group notices. onCreate wires a NoticeAdapter into the list and requests the notices once,
 * and the answer is handed to the adapter on the main thread. The empty view is shown when the
 * server returns no notices and hidden when it returns any.
 */
package com.solvilix.biz.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.GroupNotice;
import com.solvilix.biz.group.adapter.NoticeAdapter;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The notices of the user's group (the server answers the notices of the signed-in user's team).
 */
public class GroupNotificationActivity extends SnapshotFeedbackActivity {

    /**
     * Created in onCreate before loadNotices runs, because the success callback adds to it.
     */
    private NoticeAdapter adapter;
    /**
     * Its visibility is set from the size of the result once the notices arrive.
     */
    private View emptyView;

    public static Intent createIntent(Context context, long teamId) {
        Intent intent = new Intent(context, GroupNotificationActivity.class);
        intent.putExtra("team_id", teamId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_group_notification);
        ListView listView = (ListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        adapter = new NoticeAdapter(this);
        listView.setAdapter(adapter);
        // Called only after the adapter and the empty view are assigned, because the success
        // callback uses both.
        loadNotices();
    }

    private void loadNotices() {
        showLoading();
        // Uses the same threading as the other group requests: IO for the call, the main thread
        // for the result, and no delivery after DESTROY.
        GroupService.getInstance(this).getGroupNotices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<GroupNotice>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<GroupNotice>>() {
                    @Override
                    public void onSuccess(List<GroupNotice> notices) {
                        dismissLoading();
                        adapter.addNotices(notices);
                        // A list of zero notices shows the empty view; a single notice or more
                        // hides it.
                        emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // The error message is toasted only when handleException returns false.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }
}
