/*
 * Renders the message list inside the activity's container, together with a tap-to-load footer and
 * a reply editor placed in a separate layout. Adapter events are forwarded to the presenter. The
 * reply target is stored in currentMessage when a reply button is tapped and read when the editor
 * sends. The presenter calls back into this view to fill the list, toggle the footer, open the
 * editor, or start the profile and post screens.
 */
package com.solvilix.biz.studyroom.message.view.impl;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.solvilix.R;
import com.solvilix.biz.common.cview.loading.LoadingListener;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.studyroom.common.cview.ReplyView;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessage;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageList;
import com.solvilix.biz.studyroom.common.mvp.StudyRoomBaseListView;
import com.solvilix.biz.studyroom.message.adapter.StudyRoomMessageAdapter;
import com.solvilix.biz.studyroom.message.presenter.StudyRoomMessageActions;
import com.solvilix.biz.studyroom.message.view.StudyRoomMessageView;
import com.solvilix.biz.studyroom.postread.activity.StudyRoomPostReadActivity;

/**
 * 小组消息界面
 *
 */
public class StudyRoomMessageViewImpl extends StudyRoomBaseListView<StudyRoomMessageActions> implements StudyRoomMessageView {

    private StudyRoomMessageAdapter adapter;
    private View messageRootView;

    private View footView;
    private ReplyView editor;

    /**
     * Set only by the adapter's reply click, and read by the send listener, so a send assumes a
     * reply button was tapped first.
     */
    private StudyRoomMessage currentMessage;

    public StudyRoomMessageViewImpl(Activity activity) {
        super(activity);

        messageRootView = activity.findViewById(R.id.layout_studyroom_message_root);

        // Forwards adapter taps to the presenter; plain item taps do nothing.
        StudyRoomMessageAdapter.Listener listener = new StudyRoomMessageAdapter.Listener() {
            @Override
            public void onItemClick(int pos) {

            }

            @Override
            public void onReplyClick(StudyRoomMessage message, int position) {
                currentMessage = message;
                getPresenter().openReplyBox(message, position);
            }

            @Override
            public void onPostClick(StudyRoomMessage message) {
                getPresenter().openPost(message);
            }

            @Override
            public void onCommentAdded(String pendingComment) {
                getPresenter().addPendingComment(pendingComment);
            }

            @Override
            public void onUserClick(StudyRoomMessage message) {
                getPresenter().openProfile(message);
            }
        };

        // Relies on adapter having already been created by initAdapter().
        adapter.setListener(listener);

        // The base list view's root is added so that it fills the container layout.
        RelativeLayout containerLayout = (RelativeLayout) activity.findViewById(R.id.layout_studyroom_message_container);
        containerLayout.addView(getRootView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflated against the list for layout params but not attached; showFootView adds it when
        // needed.
        footView = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_message_list_footview, recyclerView, false);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is removed before loadMore, so a tap takes it off the list, and only
                // showFootView puts it back.
                recyclerView.removeFooterView(footView);
                getPresenter().loadMore();
            }
        });

        RelativeLayout editorLayout = (RelativeLayout) activity.findViewById(R.id.layout_studyroom_message_editor);
        editor = new ReplyView(activity, editorLayout);
        editorLayout.addView(editor.getView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // On success the editor is hidden; on failure it stays visible.
        editor.setOnSendListener(new ReplyView.OnSendListener() {
            @Override
            public void onSend(CharSequence text) {
                getPresenter().submitReply(currentMessage, text.toString(),
                        new StudyRoomMessageActions.SentCallback() {
                            @Override
                            public void onSent() {
                                editor.setVisibility(View.GONE);
                            }
                        });
            }
        });

        // The editor starts hidden, and showReplyBox reveals it.
        editor.setVisibility(View.GONE);
    }

    @Override
    public void initAdapter() {
        // Creates the adapter and binds it to the list; the constructor sets its listener
        // afterwards.
        adapter = new StudyRoomMessageAdapter(activity);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void setLoadListener(LoadingListener listener) {
        // Every listener swap also turns off pull-to-refresh, so loads come from refreshList calls
        // rather than a pull gesture.
        recyclerView.setListener(listener);
        recyclerView.setRefreshEnabled(false);
    }

    @Override
    public void refreshList() {
        recyclerView.refresh();
    }

    @Override
    public void showFootView() {
        // Guarded so that repeated calls from the status 1 pager's end never add the footer twice.
        if (!recyclerView.hasFooterView(footView)) {
            recyclerView.addFooterView(footView);
        }
    }

    @Override
    public void triggerLoadMore() {
        // Reuses the footer's click handler, so this removes the footer and asks the presenter to
        // load more.
        footView.performClick();
    }

    @Override
    public void setMessages(StudyRoomMessageList messages) {
        // Replaces the adapter's rows with the page's objects, whereas appendMessages adds them
        // after the current rows.
        adapter.setMessages(messages.objects);
    }

    @Override
    public void appendMessages(StudyRoomMessageList messages) {
        adapter.appendMessages(messages.objects);
    }

    @Override
    public void showReplyBox(StudyRoomMessage message, final int position) {
        editor.setVisibility(View.VISIBLE);
        // The hint names the user being answered, and any previous draft is cleared.
        editor.getEditText().setHint("回复 " + message.user.nickname + ":");
        editor.getEditText().setText("");
        // Focus is requested before the soft keyboard is shown for the same field.
        editor.getEditText().requestFocus();
        ((InputMethodManager) editor.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editor.getEditText(), 0);
        // The scroll to the replied item runs 500 ms later, after the editor and keyboard have
        // been shown, and goes through the inner list view.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.getView().smoothScrollToPosition(position);
            }
        }, 500);
    }

    @Override
    public void showProfile(StudyRoomMessage message) {
        // Opens the profile of the message's author by user id.
        getActivity().startActivity(ProfileActivity.newIntent(getActivity(), message.user.id));
    }

    @Override
    public void showPost(StudyRoomMessage message) {
        if (message.post != null) {
            // postType 0 opens the reader with a third argument of 0 and postType 1 with 2; a
            // missing post or any other type does nothing.
            if (message.post.postType == 0) {
                getActivity().startActivity(StudyRoomPostReadActivity.createIntent(getActivity(),
                        message.post, 0, false));
            } else if (message.post.postType == 1) {
                getActivity().startActivity(StudyRoomPostReadActivity.createIntent(getActivity(),
                        message.post, 2, false));
            }
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        // Shows or hides the whole message root, not just the list.
        messageRootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean closeEditor() {
        // After the editor is hidden, a second call returns false, so one back press closes the
        // editor and the next one leaves the screen.
        if (editor.getView().getVisibility() == View.VISIBLE) {
            editor.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
