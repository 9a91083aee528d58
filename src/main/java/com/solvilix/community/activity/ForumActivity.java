/*
 * Lets the user switch between discussion forums through the action bar's drop-down list, showing
 * a main-forum fragment for id -1 and a sub-forum fragment for any other id. The forums list and
 * the titles list are kept in parallel: index 0 is the default forum added in onCreate, and
 * fetched forums are appended in server order, so a navigation position maps to the forum at the
 * same index. On creation it also requests the user's check-in days, marks a passed notification
 * as ignored on the server, and clears the image cache.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.ArrayAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.Env;
import com.solvilix.community.R;
import com.solvilix.community.fragment.ForumMainFragment;
import com.solvilix.community.fragment.ForumSubFragment;
import com.solvilix.community.model.Forum;
import com.solvilix.community.utils.ForumUtils;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class ForumActivity extends CommunityBaseActivity implements ActionBar.OnNavigationListener{
    public static final String INTENT_KEY_NOTIFICATION_ID = "notification_id";
    public static final String INTENT_KEY_IS_SHOW_RECENT_REPLY = "is_show_recent_reply";

    /**
     * Holds -1 when the intent carries no notification id, which skips the ignore request.
     */
    private long notificationId;

    /**
     * Fragment class names double as fragment tags, so renderPanel can build a fragment from its
     * tag with Fragment.instantiate.
     */
    private static final String FRAGMENT_TAG_FORUM_MAIN = ForumMainFragment.class.getName();
    private static final String FRAGMENT_TAG_FORUM_SUB = ForumSubFragment.class.getName();

    /* 讨论主题 */
    private List<Forum> forums = new ArrayList<>();
    /**
     * Entry i is the drop-down label for forums.get(i); the adapter reads this list directly, so
     * it must be appended to, never replaced.
     */
    private List<String> forumTitles = new ArrayList<>();
    private ArrayAdapter<String> forumAdapter;
    //无效Id
    private long curForumId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.community_activity_forum);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // The default forum goes in first, so it always sits at navigation position 0.
        Forum defaultForum = ForumUtils.getDefaultForum();
        forums.add(defaultForum);
        forumTitles.add(defaultForum.title);
        forumAdapter = new ArrayAdapter<String>(this, R.layout.item_navigation, forumTitles);
        getSupportActionBar().setListNavigationCallbacks(forumAdapter, this);

        fetchForums();
        getCheckinDays();

        notificationId = getIntent().getLongExtra(INTENT_KEY_NOTIFICATION_ID, -1);
        if (notificationId != -1) {
            mClient.ignoreNotification(
                    this,
                    notificationId,
                    new DataResponseHandler()
            );
        }

        Env.cleanImageCache(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchForums() {
        getClient().forums(this, new ModelResponseHandler<Forum>(Forum.class) {
            @Override
            public void onSuccess(int code, List<Forum> data) {
                for (Forum forum : data) {
                    forums.add(forum);
                    // The label is looked up by slug with the server title passed along, while
                    // forums keeps the raw Forum so ids stay aligned with labels.
                    forumTitles.add(ForumUtils.getForumTitleBySlug(forum.slug, forum.title));
                }
                // Needed so the drop-down shows the titles appended after the adapter was created.
                forumAdapter.notifyDataSetChanged();
            }
        });
    }

    private void render(long forumId) {
        // Both branches pass the id on; only the fragment class differs.
        if (forumId == -1) {
            renderPanel(FRAGMENT_TAG_FORUM_MAIN, forumId);
        } else {
            renderPanel(FRAGMENT_TAG_FORUM_SUB, forumId);
        }
    }

    protected void renderPanel(String tag, long forumId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        // An existing fragment is reused only when found by tag and the forum id is unchanged;
        // e.g. switching from forum 5 to forum 7 builds a new sub-forum fragment even though the
        // tag is the same.
        if (f == null || curForumId != forumId) {
            curForumId = forumId;
            Bundle b = new Bundle();
            // The forum id reaches the fragment through its arguments under the key forumId.
            b.putLong("forumId", forumId);
            f = (BaseFragment) Fragment.instantiate(this, tag, b);
        }

        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(R.id.panel, f, tag);
        // Allowing state loss lets the swap run even after the activity saved its state, at the
        // cost of the change possibly not surviving a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onNavigationItemSelected(int pos, long l) {
        // Positions outside the forums list return false and leave the panel as it is.
        if (pos >= 0 && pos < forums.size()) {
            render(forums.get(pos).id);
            return true;
        }
        return false;
    }

    private void getCheckinDays() {
        final long userId = UserCache.userId(this);
        // The check-in request is sent only for a positive user id.
        if (userId > 0) {
            mClient.userCheckinDays(
                    this,
                    userId,
                    new DataResponseHandler() {
                        @Override
                        public void onSuccess(int code, JsonElement data) {
                            JsonArray array = data.getAsJsonArray();
                            if (array != null && array.size() <= 0) {
                            }
                        }
                    }
            );
        }
    }

    public static Intent createIntent(Context context, long notificationId) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra(INTENT_KEY_NOTIFICATION_ID, notificationId);
        // The recent-reply flag is added only for a real notification id; passing -1 yields an
        // intent carrying just that id.
        if (notificationId != -1) {
            intent.putExtra(INTENT_KEY_IS_SHOW_RECENT_REPLY, true);
        }
        return intent;
    }
}
