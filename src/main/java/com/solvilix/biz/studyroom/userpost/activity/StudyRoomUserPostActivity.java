/*
 * Shows one user's study-room posts. The screen reads a user id and nickname from its launch
 * intent and puts the nickname in its title. It then wires a presenter to a view built over the
 * layout, to a post API model and to a lifecycle scope. The presenter is started before it is
 * asked to load the user's posts, and it is destroyed with the activity.
 */
package com.solvilix.biz.studyroom.userpost.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.userpost.api.impl.StudyRoomUserPostApiImpl;
import com.solvilix.biz.studyroom.userpost.presenter.StudyRoomUserPostPresenter;
import com.solvilix.biz.studyroom.userpost.presenter.impl.StudyRoomUserPostPresenterImpl;
import com.solvilix.biz.studyroom.userpost.view.StudyRoomUserPostView;
import com.solvilix.biz.studyroom.userpost.view.impl.StudyRoomUserPostViewImpl;

public class StudyRoomUserPostActivity extends SnapshotFeedbackActivity {
    /**
     * Intent keys written by createIntent and read back in onCreate, so both sides must agree on
     * them.
     */
    public static String EXTRA_ID = "ID";
    public static String EXTRA_NICKNAME = "NICKNAME";

    private StudyRoomUserPostPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_studyroom_userpost);
        presenter = new StudyRoomUserPostPresenterImpl();

        String uid = getIntent().getStringExtra(EXTRA_ID);
        String nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
        // A missing nickname extra shows up as the text null in the title, because string
        // concatenation converts a null reference that way.
        setTitle(nickname + "的文章");

        // Created after setContentView because the view looks up its container in the inflated
        // layout.
        final StudyRoomUserPostView view = new StudyRoomUserPostViewImpl(this);
        presenter.attachView(view);
        presenter.setModel(new StudyRoomUserPostApiImpl());
        presenter.attachScope(initScope());
        presenter.start();
        // Called only after start, because loading needs the list presenter and list view that the
        // presenter sets up in onStart.
        presenter.loadForUser(uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    public static Intent createIntent(Context context, String uid, String nickname) {
        Intent intent = new Intent(context, StudyRoomUserPostActivity.class);
        intent.putExtra(EXTRA_ID, uid);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        return intent;
    }
}
