/*
 * Shows a group's profile header: avatar, title, leader, founding date, rank, points, check-in
 * percent, motto, description and a join button. The host activity or fragment fills it through
 * the public setters once onCreateView has bound the views. Clicks on the award and rank areas
 * open their screens for mTeamId. The join button sends a join request, stores the team id through
 * GroupRouteController and then tells the attaching activity, through onJoinListener, to swap in
 * another fragment.
 */
package com.solvilix.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.activity.GroupBadgeActivity;
import com.solvilix.community.activity.GroupUserRankActivity;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.util.Misc;
import com.solvilix.widget.RoundImageView;

public class GroupHeaderFragment extends BaseFragment<CommunityClient> {

    private TextView mGroupMotto;
    private TextView mGroupDesp;
    private TextView mGroupFoundDate;
    private TextView mGroupLeader;
    private TextView mGroupTitle;
    private TextView mGroupRankStr;
    private TextView mGroupPoint;
    private TextView mGroupCheckinPercent;
    private TextView mGroupExspan;
    private RoundImageView mGroupAvatar;
    private Button mGroupBtnJoin;
    private LinearLayout mGroupAward;
    private LinearLayout mGroupRank;

    /**
     * Group id used by the join request and by the badge and rank screens. It stays 0 until
     * setTeamId is called, so the host must set it before any of those clicks.
     */
    private long mTeamId;
    /**
     * Activity to notify after a successful join. It is null when the attaching activity does not
     * implement onJoinListener.
     */
    private onJoinListener mHolder;

    View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast is attempted rather than required, so hosts without the interface still work.
        // Joining then just skips the fragment replacement.
        try {
            mHolder=(onJoinListener)activity;
        } catch (ClassCastException e) {
            mHolder=null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_item_header_group_profile,
                                                container, false);
        // Both dashed-line views are passed to Misc.disableHardwareAcceleration right after
        // inflation, before any binding.
        Misc.disableHardwareAcceleration(rootView.findViewById(R.id.dashed_line_1));
        Misc.disableHardwareAcceleration(rootView.findViewById(R.id.dashed_line_2));
        // Views must be bound before events, because the listeners are set on the fields that
        // bindGroupViewElement fills.
        bindGroupViewElement();
        bindGroupViewEvent();
        return rootView;
    }

    /**
     * Looks up every header view once and keeps it in a field. All public setters dereference
     * these fields, so they throw NullPointerException if called before onCreateView has run.
     */
    private void bindGroupViewElement() {
        mGroupAvatar = (RoundImageView) rootView.findViewById(R.id.img_group_avatar);
        mGroupTitle = (TextView) rootView.findViewById(R.id.textview_user_team_name);
        mGroupLeader = (TextView) rootView.findViewById(R.id.textview_chairman);
        mGroupFoundDate = (TextView) rootView.findViewById(R.id.textview_found_time);
        mGroupBtnJoin = (Button) rootView.findViewById(R.id.btn_join);
        SpannableString span = new SpannableString("⊕加入");
        // The span covers only index 0 to 1, so just the leading symbol is drawn at 1.2 times the
        // text size and the label after it stays normal.
        span.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mGroupBtnJoin.setText(span);
        mGroupRankStr = (TextView) rootView.findViewById(R.id.textview_rank);
        mGroupPoint = (TextView) rootView.findViewById(R.id.textview_grow_up_point);
        mGroupCheckinPercent = (TextView) rootView.findViewById(R.id.textview_checkin_percent);
        mGroupAward = (LinearLayout) rootView.findViewById(R.id.container_award);
        mGroupRank = (LinearLayout) rootView.findViewById(R.id.container_rank_in_group);
        mGroupMotto= ((TextView)rootView.findViewById(R.id.textview_motto));
        mGroupDesp = ((TextView) rootView.findViewById(R.id.textview_description));
        mGroupExspan = ((TextView) rootView.findViewById(R.id.textview_exspansion));
    }

    private void bindGroupViewEvent() {

        mGroupBtnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                joinGroup();
            }
        });

        // Both containers open their screens with the current mTeamId, which is read at click time
        // rather than at bind time.
        mGroupAward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GroupBadgeActivity.createIntent(getActivity(), mTeamId));
            }
        });
        mGroupRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GroupUserRankActivity.createIntent(getActivity(),mTeamId));
            }
        });
    }

    /**
     * Shows a progress dialog and sends the join request for mTeamId. On success it stores that id
     * through GroupRouteController and then asks the host to replace this fragment.
     */
    private void joinGroup(){
        showProgressDialog();
        mClient.joinGroup(getActivity(), mTeamId, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                // The toast, the save and the callback need a live activity, so they run only
                // while attached. The dialog is dismissed either way.
                if (isAttached()) {
                    getBaseActivity().showToast("加入小组成功");
                    GroupRouteController.saveUserTeamId(getActivity(), mTeamId);
                    if (mHolder != null) {
                        mHolder.onReplaceFragment();
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorData) {
                // Errors that the base class handles itself are not toasted again. Any other error
                // shows the server message.
                if(!handleCommonException(error)){
                    showToast(error.getMessage());
                }
            }
        });

    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button gives up its space in the header layout.
     */
    public void setJoinBtnVisibility(boolean isShow){

        if(isShow){
            mGroupBtnJoin.setVisibility(View.VISIBLE);
        }else{
            mGroupBtnJoin.setVisibility(View.GONE);
        }
    }

    public void setGroupAvatar(String imgAvatar) {

        mGroupAvatar.setImageUrl(imgAvatar);
    }

    public void setGroupRank(String rankStr) {
        mGroupRankStr.setText(rankStr);
    }

    public void setGroupCheckinPercent(String checkinPercent) {
        mGroupCheckinPercent.setText(checkinPercent);
    }

    public void setGroupPoint(String point) {
        mGroupPoint.setText(point);
    }

    public void setGroupTitle(String title) {
        mGroupTitle.setText(title);
    }

    public void setGroupLeader(String groupLeader) {
        mGroupLeader.setText(groupLeader);
    }

    public void setGroupMotto(String groupMotto) {
        mGroupMotto.setText(groupMotto);
    }

    public void setGroupDesp(String desp) {
        mGroupDesp.setText(desp);
    }

    public void setGroupFoundDate(String foundDate) {
        mGroupFoundDate.setText(foundDate);
    }

    public void setTeamId(long teamId) {
        mTeamId = teamId;
    }

    /**
     * The host supplies the click behaviour for the expansion text. Together with
     * setGroupDespMaxLine and setGroupExspanVisility, this controls how many description lines are
     * shown.
     */
    public void setGroupExspanListener(View.OnClickListener listener) {
        mGroupExspan.setOnClickListener(listener);
    }

    public void setGroupDespMaxLine(int maxLine) {
        mGroupDesp.setMaxLines(maxLine);
    }

    public void setGroupExspanVisility(boolean isShow) {
        if (isShow) {
            mGroupExspan.setVisibility(View.VISIBLE);
        } else {
            mGroupExspan.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the hosting activity to swap in another fragment once joining succeeds.
     */
    public interface onJoinListener{
        public void onReplaceFragment();
    }
}
