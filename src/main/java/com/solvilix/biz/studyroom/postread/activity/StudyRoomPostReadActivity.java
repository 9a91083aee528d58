/*
 * Shows one study-room post with its comments, opened either from a post carried as JSON in the
 * intent or from a bare post id. onCreate picks the path: a non-empty EXTRA_POST_ID wins, and
 * anything else reads EXTRA_POST. Both paths build the view, give the presenter its API model,
 * view and scope, and start it in the same order before handing over the post or the id. Menu
 * events go to the view first and the back key to the presenter first, and the presenter is
 * destroyed together with the activity.
 */
package com.solvilix.biz.studyroom.postread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.postread.api.impl.PostReadApiImpl;
import com.solvilix.biz.studyroom.postread.presenter.PostReadPresenter2;
import com.solvilix.biz.studyroom.postread.presenter.impl.PostReadPresenterImpl;
import com.solvilix.biz.studyroom.postread.view.PostReadView;
import com.solvilix.biz.studyroom.postread.view.impl.StudyRoomPostReadViewImpl;

import org.apache.commons.lang.StringUtils;

public class StudyRoomPostReadActivity extends SnapshotFeedbackActivity {

    /**
     * Intent extra keys. EXTRA_POST, EXTRA_TYPE and EXTRA_FAVOR are written together by
     * createIntent, and EXTRA_POST_ID alone by createIdIntent.
     */
    public static String EXTRA_POST = "POST";
    public static String EXTRA_TYPE = "TYPE";
    public static String EXTRA_FAVOR = "FAVOR";
    public static String EXTRA_POST_ID = "POST_ID";

    private PostReadView view;
    /**
     * Created in onCreate before either path runs, so both setup methods can configure it.
     */
    private PostReadPresenter2 presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_studyroom_post_read);

        presenter = new PostReadPresenterImpl();

        String postId = getIntent().getStringExtra(EXTRA_POST_ID);
        // A missing or empty id falls through to the JSON path, which then needs EXTRA_POST to be
        // present.
        if (StringUtils.isNotEmpty(postId)) {
            loadPostById(postId);
        } else {
            showPostFromIntent();
        }
    }

    private void showPostFromIntent() {
        final StudyRoomPost post = Model.fromJson(getIntent().getStringExtra(EXTRA_POST), StudyRoomPost.class);
        // The defaults are type 0 and favor true when the extras are absent. Type 2 also switches
        // the title to the comment-bar title.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        boolean favor = getIntent().getBooleanExtra(EXTRA_FAVOR, true);
        if (type == 2) {
            setTitle(R.string.biz_text_studyroom_comment_bar_title);
        }

        // 帖子作者的用户 ID，转发的帖子取原帖作者
        String userId = (post.originalPost != null) ? post.originalPost.user.id : post.user.id;

        // The view gets the author id and source type known up front.
        view = new StudyRoomPostReadViewImpl(this, userId, type);
        presenter.setModel(new PostReadApiImpl());
        presenter.attachView(view);
        presenter.attachScope(initScope());
        presenter.start();

        presenter.showPost(post, favor, type);
    }

    private void loadPostById(String postId) {
        // Nothing is known about the post yet, so the view starts with an empty author id and type
        // 0; the presenter sets the author id once the content loads.
        view = new StudyRoomPostReadViewImpl(this, "", 0);
        presenter.setModel(new PostReadApiImpl());
        presenter.attachView(view);
        presenter.attachScope(initScope());
        presenter.start();

        // A source type of 0 never triggers the empty-comment focusCommentInput, which needs a
        // non-zero type.
        presenter.loadPost(postId, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after the activity's own teardown.
        presenter.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The view handles the menu first; the superclass is asked only when the view returns
        // false.
        return view.setupMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return view.handleMenuClick(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The system back behaviour runs only when the presenter, and through it the view, did not
        // consume the key.
        if (!presenter.handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * The post travels as JSON and is parsed back with Model.fromJson in showPostFromIntent.
     */
    public static Intent createIntent(Context context, StudyRoomPost post, int type, boolean favor) {
        Intent intent = new Intent(context, StudyRoomPostReadActivity.class);
        intent.putExtra(EXTRA_POST, Model.toJson(post));
        // Read back in showPostFromIntent with the defaults 0 and true.
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_FAVOR, favor);
        return intent;
    }

    /**
     * Builds an id-only intent; onCreate routes it to loadPostById when the id is non-empty.
     */
    public static Intent createIdIntent(Context context, String postId) {
        Intent intent = new Intent(context, StudyRoomPostReadActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        return intent;
    }
}
