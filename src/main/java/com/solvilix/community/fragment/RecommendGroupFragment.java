/*
 * Displays one recommended group as a card with a background image, an emblem and a name, and
 * routes to that group when the card is tapped. The group travels as a JSON string in the fragment
 * arguments: newInstance writes it under "group" and onCreateView parses it back, so the fragment
 * can be recreated from its arguments alone.
 */
package com.solvilix.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.Group;
import com.solvilix.community.view.BlurSmartImageView;
import com.solvilix.model.Model;
import com.solvilix.widget.RoundImageView;

public class RecommendGroupFragment extends BaseFragment<CommunityClient> {
    /**
     * Set in onAttach by casting the host, so this fragment can only be attached to a
     * CommunityBaseActivity; any other host throws ClassCastException.
     */
    private CommunityBaseActivity mActivity;
    private RoundImageView mIvAvatar;
    private BlurSmartImageView mIvBackground;
    private TextView mTvName;

    public static RecommendGroupFragment newInstance(Group group) {
        RecommendGroupFragment fragment = new RecommendGroupFragment();
        Bundle args = new Bundle();
        String groupStr = Model.toJson(group);
        args.putString("group", groupStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CommunityBaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取推荐小组
        String groupStr = getArguments().getString("group");
        // If group is null here, the views stay unfilled and a tap on the card does nothing.
        final Group group = Model.fromJson(groupStr, Group.class);

        View rootView = inflater.inflate(R.layout.community_item_recommend, container, false);
        mTvName = (TextView) rootView.findViewById(R.id.name);
        mIvAvatar = (RoundImageView) rootView.findViewById(R.id.avatar);
        mIvBackground = (BlurSmartImageView) rootView.findViewById(R.id.background);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null) {
                    // Uses mActivity from onAttach, which has already run by the time the view
                    // exists and can be clicked.
                    GroupRouteController.route(mActivity, group.id);
                }
            }
        });

        if (group != null) {
            mIvBackground.setImageUrl(group.promotionPicUrl);
            mIvAvatar.setImageUrl(group.emblemUrl);
            mTvName.setText(group.name);
        }
        return rootView;
    }
}
