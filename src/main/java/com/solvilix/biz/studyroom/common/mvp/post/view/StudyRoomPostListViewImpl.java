package com.solvilix.biz.studyroom.common.mvp.post.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.cview.loading.LoadingListener;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.report.SolvilixReportActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserData;
import com.solvilix.biz.studyroom.common.mvp.BackgroundInfo;
import com.solvilix.biz.studyroom.common.mvp.StudyRoomBaseListView;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostActionHandler;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomTagDetailActivity;
import com.solvilix.biz.studyroom.postread.activity.StudyRoomPostReadActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of study room posts shared by the study room screens: rows report to the
 * PostActionHandler (the PostPresenter), pages come from the LoadingListener the screen's
 * presenter sets.
 */
public class StudyRoomPostListViewImpl extends StudyRoomBaseListView<PostActionHandler> implements PostView {

    private StudyRoomPostAdapter adapter;

    private AlertDialog actionsDialog;

    /** Holds what a shown page adds as a header (an empty page's note); emptied with the items. */
    private FrameLayout pageHeader;
    private boolean pageShown;

    @Override
    public void initAdapter() {
        adapter = new StudyRoomPostAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    public StudyRoomPostListViewImpl(Activity activity) {
        super(activity);
        // adapterListener is a field initializer, so it exists only after super returns.
        adapter.setListener(adapterListener);
    }

    private StudyRoomPostAdapter.OnPostActionListener adapterListener = new StudyRoomPostAdapter.OnPostActionListener() {
        @Override
        public void onUserClick(StudyRoomPost post) {
            getModel().openUser(post);
        }

        @Override
        public void onTagClick(StudyRoomTag tag) {
            getModel().showTag(tag);
        }

        @Override
        public void onVoteClick(StudyRoomPost post) {
            getModel().togglePostVote(post);
        }

        @Override
        public void onMoreClick(StudyRoomPost post) {
            getModel().showPostActions(post);
        }

        @Override
        public void onItemClick(int position) {
            StudyRoomPost post = (StudyRoomPost) adapter.getItem(position);
            if (post == null) {
                return;
            }
            if (post.structuralContent != null) {
                getModel().openStructure(post.structuralContent);
            } else {
                getModel().showPostDetail(post);
            }
        }
    };

    @Override
    public void setPresenter(PostActionHandler handler) {
        setModel(handler);
    }

    // ---- the list ----

    public void setLoadingListener(LoadingListener listener) {
        recyclerView.setListener(listener);
    }

    public void setPagingListener(LoadingListener listener) {
        setLoadingListener(listener);
    }

    /**
     * Loads the list again from its first page.
     */
    public void refresh() {
        backgroundView.hide();
        recyclerView.refresh();
    }

    public void reload() {
        refresh();
    }

    public void resetPagination() {
        backgroundView.hide();
    }

    public void setShowUserInfo(boolean show) {
        adapter.setShowUserInfo(show);
    }

    public void setPosts(List<StudyRoomPost> posts) {
        adapter.setItems(posts);
        pageShown = true;
    }

    /**
     * Headers added before a page is shown are the screen's own; one added after goes with the
     * page's items.
     */
    @Override
    public void addHeaderView(View headerView) {
        if (!pageShown) {
            super.addHeaderView(headerView);
            return;
        }
        if (pageHeader == null) {
            pageHeader = new FrameLayout(activity);
            super.addHeaderView(pageHeader);
        }
        pageHeader.addView(headerView);
    }

    public void setItems(List<StudyRoomPost> posts) {
        setPosts(posts);
    }

    public void appendPosts(List<StudyRoomPost> posts) {
        if (posts != null) {
            adapter.addItems(new ArrayList<Object>(posts));
        }
    }

    public void appendItems(List<StudyRoomPost> posts) {
        appendPosts(posts);
    }

    public void clear() {
        adapter.clear();
        if (pageHeader != null) {
            pageHeader.removeAllViews();
        }
    }

    public void clearItems() {
        clear();
    }

    public void showBackground(BackgroundInfo info) {
        backgroundView.show(info);
    }

    @Override
    public void showContent() {
        super.showContent();
        backgroundView.hide();
    }

    /**
     * The tag, search and discovery screens call this once they know what to list: the list loads
     * from its first page. The post presenter calls it as its screen is destroyed: nothing loads then.
     */
    @Override
    public void reloadUnlessDestroyed() {
        backgroundView.hide();
        if (!activity.isDestroyed()) {
            recyclerView.refresh();
        }
    }

    // ---- PostView ----

    /**
     * Closes the post's action sheet when it is open: true when it was (the back press is used up).
     */
    @Override
    public boolean handleBackPress() {
        if (actionsDialog != null && actionsDialog.isShowing()) {
            actionsDialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void showPostDetail(StudyRoomPost post, boolean reviewMode, boolean isAuthor) {
        // Reposts open in the repost reading mode.
        int type = post.postType == 0 ? 0 : 2;
        activity.startActivity(StudyRoomPostReadActivity.createIntent(activity, post, type, reviewMode));
    }

    @Override
    public void showTag(StudyRoomTag tag) {
        activity.startActivity(StudyRoomTagDetailActivity.newIntent(activity, tag));
    }

    @Override
    public void showPostInTag(StudyRoomPost post, StudyRoomTag tag) {
        showPostDetail(post, false, false);
    }

    @Override
    public void refreshPost(StudyRoomPost post, boolean reviewMode) {
        adapter.updatePost(post);
    }

    @Override
    public void showPostActions(final StudyRoomPost post, boolean reviewMode) {
        final List<String> labels = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        if (reviewMode) {
            labels.add("取消收藏");
            actions.add(new Runnable() {
                @Override
                public void run() {
                    getModel().uncollectPost(post);
                }
            });
        } else {
            labels.add("收藏");
            actions.add(new Runnable() {
                @Override
                public void run() {
                    getModel().collectPost(post);
                }
            });
        }
        if (post.user != null && StringUtils.equals(post.user.id, UserPreferences.getUserIdString(activity))) {
            labels.add("删除");
            actions.add(new Runnable() {
                @Override
                public void run() {
                    getModel().deletePost(post);
                }
            });
        } else {
            labels.add("举报");
            actions.add(new Runnable() {
                @Override
                public void run() {
                    getModel().reportPost(post);
                }
            });
        }
        actionsDialog = new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        actions.get(which).run();
                    }
                })
                .show();
    }

    @Override
    public void onCollected() {
        Toast.makeText(activity, "已收藏", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUncollected() {
        Toast.makeText(activity, "已取消收藏", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openReportPage(String reportUrl) {
        // The report URL is the API's, as on the reading screen: the report screen sends it.
        if (!StringUtils.isBlank(reportUrl)) {
            activity.startActivity(SolvilixReportActivity.createIntent(activity, reportUrl));
        }
    }

    @Override
    public void onPostDeleted() {
        Toast.makeText(activity, "已删除", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openUser(StudyRoomUserData user) {
        if (user != null) {
            activity.startActivity(ProfileActivity.newIntent(activity, user.id));
        }
    }

    @Override
    public void openUrl(String url) {
        openWebPage(url);
    }

    @Override
    public void openObject(String objectId) {
        activity.startActivity(StudyRoomPostReadActivity.createIdIntent(activity, objectId));
    }

    /**
     * Articles of the news app open in that app when it is installed.
     */
    @Override
    public void openNewsArticle(String objectId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.solvilix.news");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void openWebPage(String url) {
        if (!StringUtils.isBlank(url)) {
            activity.startActivity(SolvilixWebPageActivity.createIntent(activity, url));
        }
    }

    @Override
    public void updatePost(StudyRoomPost post) {
        adapter.updatePost(post);
    }

    @Override
    public void addPost(StudyRoomPost post) {
        adapter.addPost(post);
    }

    /**
     * The presenter hands over a post that left the list: deleted, or taken out of the collection.
     */
    @Override
    public void removePost(StudyRoomPost post) {
        adapter.removePost(post);
    }
}
