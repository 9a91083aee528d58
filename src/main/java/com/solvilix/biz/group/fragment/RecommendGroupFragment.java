/*
 * Shows one recommended group as a clickable card. newInstance serialises the group to JSON in the
 * arguments, and onCreateView parses it back. The card shows the group's promotion picture, emblem
 * and name, and tapping it opens the group through GroupNavigator.
 */
package com.solvilix.biz.group.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.group.GroupNavigator;

public class RecommendGroupFragment extends BizBase {

    public static RecommendGroupFragment newInstance(Group group) {
        RecommendGroupFragment groupFragment = new RecommendGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group", Model.toJson(group));
        groupFragment.setArguments(bundle);
        return groupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The group is parsed again each time the view is created. If parsing yields null, the
        // card stays blank and taps do nothing.
        final Group recommendGroup = Model.fromJson(getArguments().getString("group"), Group.class);
        View view = inflater.inflate(R.layout.biz_item_recommend, container, false);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        ImageView background = (ImageView) view.findViewById(R.id.background);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != recommendGroup) {
                    // The cast requires the host activity to be a SnapshotFeedbackActivity; any
                    // other host throws ClassCastException on tap.
                    GroupNavigator.selectTeam((SnapshotFeedbackActivity) getActivity(),
                        recommendGroup.id);
                }
            }
        });

        if (null != recommendGroup) {
            ImageLoader.loadImageWithPlaceholder(getActivity(), background, recommendGroup.promotionPicUrl,
                R.drawable.biz_bg_recommend_default_image);
            // MULTIPLY tints the picture by rgb(205, 247, 249): each channel is scaled by that
            // colour, so dark areas stay dark.
            background.setColorFilter(Color.rgb(205, 247, 249), PorterDuff.Mode.MULTIPLY);
            // A zero-length animation from 0.85 to 0.85 with fillAfter holds the picture at 85%
            // opacity for good, acting as a fixed alpha.
            AlphaAnimation animation = new AlphaAnimation(0.85f, 0.85f);
            animation.setDuration(0);
            animation.setFillAfter(true);
            background.startAnimation(animation);

            ImageLoader.loadImage(getActivity(), avatar, recommendGroup.emblemUrl);
            name.setText(recommendGroup.name);
        }

        return view;
    }

}
