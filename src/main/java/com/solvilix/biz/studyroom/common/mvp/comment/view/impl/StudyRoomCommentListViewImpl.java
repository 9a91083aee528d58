/*
 * Builds and drives a comment list screen. The constructor inflates a layout holding a
 * LoadingRecyclerView backed by a CommentAdapter, and taps on adapter rows are routed to the model
 * set by the presenter. The more-options dialog decides which actions to offer. It sends reply to
 * an outside OnReplyListener and sends report and delete back through the model. The presenter in
 * turn calls refresh, reportComment and showProfile on this view, while hosting code feeds data
 * through setComments, appendComments and addComment.
 */
package com.solvilix.biz.studyroom.common.mvp.comment.view.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.cview.loading.LoadingListener;
import com.solvilix.biz.common.cview.loading.LoadingRecyclerView;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.report.SolvilixReportActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.mvp.comment.adapter.CommentAdapter;
import com.solvilix.biz.studyroom.common.mvp.comment.presenter.StudyRoomCommentActions;
import com.solvilix.biz.studyroom.common.mvp.comment.view.StudyRoomCommentListView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StudyRoomCommentListViewImpl extends SBMvpView<StudyRoomCommentActions> implements StudyRoomCommentListView {
    protected View rootView;
    protected Activity activity;
    protected LoadingRecyclerView recyclerView;
    private CommentAdapter adapter;

    /**
     * Lets the host react to a reply chosen in the dialog. Nothing in this class sends replies to
     * the model, so this listener is the only route a reply takes.
     */
    public interface OnReplyListener {
        /**
         * 回复其他用户触发
         */
        void onReply(StudyRoomComment comment);
    }

    /**
     * Null until setOnReplyListener is called; while it is null, notifyReply does nothing.
     */
    private OnReplyListener commentListener;
    /**
     * Becomes true once addHeaderView is called, and from then on the reply scroll adds one to the
     * comment's position.
     */
    private boolean hasHeader = false;
    private CommentAdapter.CommentActionListener adapterListener = new CommentAdapter.CommentActionListener() {
        @Override
        public void onReplyClick(StudyRoomComment comment, int position) {
            //回复、举报或删除对话框
            getModel().showMoreDialog(comment, position);


        }

        @Override
        public void onCommentClick(StudyRoomComment comment) {
            //跳转个人页面
            getModel().showProfile(comment);

        }

        // Taps on a whole row are ignored here.
        @Override
        public void onItemClick(int position) {

        }
    };


    /**
     * The layout is inflated with no parent, so the caller must attach getRootView() itself.
     * Adapter taps go to getModel(), which is only set once the presenter's onStart has run.
     */
    public StudyRoomCommentListViewImpl(Activity activity) {
        super(activity);
        this.activity = activity;
        //加载评论列表布局
        rootView = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_comment_list, null);
        recyclerView = (LoadingRecyclerView) rootView.findViewById(R.id.list);

        adapter = new CommentAdapter(activity);
        recyclerView.setAdapter(adapter);
        //设置点击事件
        adapter.setListener(adapterListener);

    }

    public View getRootView() {
        return rootView;
    }

    public void addHeaderView(View v) {
        recyclerView.addHeaderView(v);
        hasHeader = true;
    }

    @Override
    public void setModel(StudyRoomCommentActions model) {
        super.setModel(model);
    }

    public void setComments(List<StudyRoomComment> list) {
        adapter.setItems(list);
    }

    public void appendComments(List<StudyRoomComment> list) {
        adapter.addItems(list);
    }

    public void addComment(StudyRoomComment item) {
        adapter.addComment(item);
    }

    public void setLoadingListener(LoadingListener listener) {
        recyclerView.setListener(listener);
    }

    /**
     * Reloads through the loading view, then redraws the adapter rows. The presenter calls this
     * after a successful delete.
     */
    @Override
    public void refresh() {
        recyclerView.refresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * The first argument is the position to bring into view and y is its pixel offset from the
     * top, both passed to the layout manager.
     */
    public void scrollToOffset(int offset, int y) {
        recyclerView.getLayoutManager().scrollToPositionWithOffset(offset, y);
    }

    @Override
    public void showMoreDialog(final StudyRoomComment comment, final int pos) {

        View more = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_comment_more, null);
        View reportLayout = more.findViewById(R.id.tv_studyroom_list_more_report);
        View deleteLayout = more.findViewById(R.id.tv_studyroom_list_more_delete);
        View replyLayout =  more.findViewById(R.id.tv_studyroom_list_more_replay);
        // Null-safe comparison of the comment author's id with the signed-in user's id. Own
        // comments offer delete, and other users' comments offer report instead.
        if (StringUtils.equals(comment.user.id, UserPreferences.getUserIdString(getActivity()))) {
            reportLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            reportLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        }
        //所有人都显示回复
        replyLayout.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(more);
        final AlertDialog dialog = builder.create();
        more.findViewById(R.id.tv_studyroom_list_more_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyReply(comment);
                // Scrolls after a 500 ms delay. With a header, comment position 3 becomes list
                // position 4, because the header occupies the first slot.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasHeader) {
                            recyclerView.getView().smoothScrollToPosition(pos + 1);
                        } else {
                            recyclerView.getView().smoothScrollToPosition(pos);
                        }
                    }
                }, 500);
            }
        });
        more.findViewById(R.id.tv_studyroom_list_more_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getModel().reportComment(comment);
            }
        });
        more.findViewById(R.id.tv_studyroom_list_more_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Delete needs a second confirmation. Only the OK button calls the model, which
                // sends the request and refreshes the list on success.
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(activity);

                deleteBuilder.setMessage(R.string.biz_text_studyroom_delete_title);
                deleteBuilder.setPositiveButton(R.string.common_text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getModel().deleteComment(comment);
                    }
                });
                deleteBuilder.setNegativeButton(R.string.common_text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                deleteBuilder.show();
            }
        });

        dialog.show();


        // The width is set to the width97 dimension plus the decor view's left and right padding,
        // so the content area gets that width, and the height wraps the content. This is done
        // after show(), once the dialog window has been laid out.
        View decor = dialog.getWindow().getDecorView();
        int dialogWidth = decor.getPaddingLeft() + decor.getPaddingRight() + this.activity.getResources().getDimensionPixelSize(R.dimen.width97);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public void setOnReplyListener(OnReplyListener listener) {
        commentListener = listener;
    }


    /**
     * Opens the report screen with the comment's reportUrl.
     */
    @Override
    public void reportComment(StudyRoomComment comment) {
        activity.startActivity(SolvilixReportActivity.createIntent(activity, comment.reportUrl));
    }

    @Override
    public void showProfile(StudyRoomComment comment) {
        // Opens the profile screen of the comment's author by user id.
        getActivity().startActivity(ProfileActivity.newIntent(getActivity(), comment.user.id));
    }

    /**
     * Called when reply is chosen in the dialog, just before the delayed scroll is scheduled.
     */
    protected void notifyReply(StudyRoomComment comment) {
        if (commentListener != null) {
            commentListener.onReply(comment);
        }
    }
}
