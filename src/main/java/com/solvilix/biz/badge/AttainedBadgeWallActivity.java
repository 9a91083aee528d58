/*
 * Reads a user id, avatar and nickname from the intent that createIntent builds. The avatar and
 * nickname are shown at once, then that user's badges load into a three-column grid. An indicator
 * wrapper switches between loading, content and failure states, and its failure handler reruns the
 * same load. Results are delivered on the main thread, and the subscription ends when the activity
 * is destroyed.
 */
package com.solvilix.biz.badge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.UserBadgeService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.UserBadge;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.util.ImageLoader;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A user's badge wall: their avatar and nickname over the badges they have received.
 */
public class AttainedBadgeWallActivity extends SnapshotFeedbackActivity {

    /**
     * These keys are shared by createIntent and by the reads in onCreate and loadBadges. Changing
     * one side alone makes getStringExtra return null.
     */
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_AVATAR = "avatar";
    private static final String EXTRA_NICKNAME = "nickname";

    private IndicatorWrapper indicator;
    private TextView emptyView;
    /**
     * Built with the activity so setAdapter can take it before any data arrives; it starts with
     * zero items.
     */
    private final BadgeAdapter adapter = new BadgeAdapter();

    public static Intent createIntent(Context context, String userId, String avatar, String nickname) {
        Intent intent = new Intent(context, AttainedBadgeWallActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_AVATAR, avatar);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_attained_badge_wall);

        ImageLoader.loadImage(this, (ImageView) findViewById(R.id.iv_badge_wall_avatar),
                getIntent().getStringExtra(EXTRA_AVATAR));
        ((TextView) findViewById(R.id.tv_badge_wall_nickname)).setText(getIntent().getStringExtra(EXTRA_NICKNAME));
        emptyView = (TextView) findViewById(R.id.tv_badge_wall_empty);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        // Three badges per row.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);

        indicator = (IndicatorWrapper) findViewById(R.id.indicator_badge_wall);
        // A retry from the failure state takes the same path as the first load, so loading is
        // shown again.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadBadges();
            }
        });
        loadBadges();
    }

    /**
     * Each call subscribes anew. Every subscription is bound to DESTROY, so none delivers to a
     * destroyed activity.
     */
    private void loadBadges() {
        indicator.showLoading();
        // The request runs on an io thread, and its callbacks come back on the main thread, where
        // the views may be touched.
        UserBadgeService.getInstance(this)
                .getUserBadgeList(getIntent().getStringExtra(EXTRA_USER_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<UserBadge>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<UserBadge>>() {
                    @Override
                    public void onSuccess(List<UserBadge> badges) {
                        indicator.showContent();
                        adapter.setBadges(badges);
                        // The empty text is shown only for a zero-length list. It is hidden again
                        // when a later load returns badges.
                        emptyView.setVisibility(badges.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        indicator.showFailure();
                        // The failure state stays until a retry; the toast shows the exception's
                        // message, which RespException keeps fit for users.
                        ToastUtils.showError(e);
                    }
                });
    }

    private class BadgeAdapter extends RecyclerView.Adapter<BadgeHolder> {

        private final List<UserBadge> badges = new ArrayList<>();

        /**
         * Replaces the whole list instead of appending, so a retry never duplicates badges. The
         * elements are copied into this adapter's own list, and notifyDataSetChanged redraws every
         * cell.
         */
        void setBadges(List<UserBadge> list) {
            badges.clear();
            badges.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public BadgeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BadgeHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.biz_item_attained_badge, parent, false));
        }

        @Override
        public void onBindViewHolder(BadgeHolder holder, int position) {
            // The position always lies within badges, because getItemCount reports the size of
            // that same list.
            UserBadge badge = badges.get(position);
            holder.title.setText(badge.title);
            ImageLoader.loadImage(AttainedBadgeWallActivity.this, holder.image, badge.img);
        }

        @Override
        public int getItemCount() {
            return badges.size();
        }
    }

    /**
     * Holds the two views each cell binds. They are looked up once when the cell is inflated, not
     * on every bind.
     */
    private static class BadgeHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        BadgeHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_badge_image);
            title = (TextView) itemView.findViewById(R.id.tv_badge_title);
        }
    }
}
