/*
 * Shows one user's follow list, either followers or followings. onCreate reads the list type and
 * user id from the launching intent. It then wires a presenter to its model, view and scope,
 * starts it, and only then asks it to load. onDestroy hands the presenter its teardown, and
 * newIntent builds a matching launch intent.
 */
package com.solvilix.biz.studyroom.followlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.followlist.api.impl.StudyRoomFollowListApiImpl;
import com.solvilix.biz.studyroom.followlist.presenter.StudyRoomFollowListPresenter;
import com.solvilix.biz.studyroom.followlist.presenter.impl.StudyRoomFollowListPresenterImpl;
import com.solvilix.biz.studyroom.followlist.view.impl.StudyRoomFollowListViewImpl;

public class StudyRoomFollowListActivity extends SnapshotFeedbackActivity {

    //入参：跳转类型
    public static String EXTRA_TYPE = "TYPE";
    //入参：用户 id
    public static String EXTRA_USER_ID = "";

    private StudyRoomFollowListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_studyroom_profile_userlist);

        presenter = new StudyRoomFollowListPresenterImpl();
        // A missing type defaults to 1, which the presenter treats as the followers list; any
        // other value shows followings.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);

        StudyRoomFollowListViewImpl view = new StudyRoomFollowListViewImpl(this);
        presenter.setModel(new StudyRoomFollowListApiImpl());
        presenter.attachView(view);
        presenter.attachScope(initScope());
        // start must run before loadList, because loadList reloads the user list view that the
        // presenter creates during start.
        presenter.start();

        presenter.loadList(userId, type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.destroy();

    }

    public static Intent newIntent(Context context, int type, String userId) {
        Intent intent = new Intent(context, StudyRoomFollowListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_USER_ID, userId);

        return intent;
    }
}
