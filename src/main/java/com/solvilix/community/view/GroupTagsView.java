/*
 * Builds a grid of coloured, square tag cells, five per row, ending in a toggle cell that switches
 * between a short list and the full list. updateTagListHeader rebuilds every row from mGroupTags
 * and mIsCollapse; it runs from initView and after each toggle tap. Tapping a tag cell opens a
 * search for that tag's name. Tapping the toggle notifies the collapse listener, flips mIsCollapse
 * and rebuilds the grid.
 */
package com.solvilix.community.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.activity.GroupSearchResultActivity;
import com.solvilix.community.model.GroupTag;

import java.util.ArrayList;
import java.util.List;

public class GroupTagsView {

    private CommunityBaseActivity mActivity;

    private LinearLayout mRoot;

    // 话题列表是否折叠
    private boolean mIsCollapse = false;

    private onGroupTagsCollapseListener mGroupTagsCollapseListener;

    private List<GroupTag> mGroupTags = new ArrayList<GroupTag>();

    public GroupTagsView(Activity activity) {
        mActivity = (CommunityBaseActivity) activity;
        mRoot = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.community_item_header_group_tag, null);
    }

    public View getRootView() {
        return mRoot;
    }

    public void initView(List<GroupTag> list) {
        mGroupTags.clear();
        mGroupTags.addAll(list);
        updateTagListHeader();
    }

    public void updateTagListHeader() {

        if(isAttached() && mGroupTags != null && !mGroupTags.isEmpty()) {

            Resources resource = getActivity().getResources();
            int padding = (int) resource.getDimension(R.dimen.padding6);
            int topMargin = (int) resource.getDimension(R.dimen.margin17);

            int itemWidth = 0;

            // The last cell is always the toggle. In the short list, 14 tags give 10 cells (9 tags
            // and the toggle), and 3 tags give 3 cells (2 tags and the toggle). In the full list,
            // 14 tags give 15 cells, with the toggle at index 14.
            int size = Math.min(10, mGroupTags.size());

            if (mIsCollapse)
                size = mGroupTags.size() + 1;

            LinearLayout lineTagsContainer = null;

            // Removing all rows first lets each call rebuild the grid from scratch.
            mRoot.removeAllViews();
            for (int i = 0; i < size; i++) {

                // Starts a new horizontal row every five cells: at 0, 5, 10 and so on.
                if (i % 5 == 0) {

                    lineTagsContainer = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Only rows starting at cell 10, 20 and so on get the extra top margin, which
                    // is the third, fifth and later odd rows.
                    if (i != 0 && i % 10 == 0) {
                        lp.topMargin = topMargin;
                    }

                    lineTagsContainer.setLayoutParams(lp);
                    lineTagsContainer.setGravity(Gravity.CENTER);
                    lineTagsContainer.setOrientation(LinearLayout.HORIZONTAL);

                    mRoot.addView(lineTagsContainer);

                    // Subtracts ten times padding6 from the root's measured width and divides by
                    // five. This relies on mRoot having been measured already, since
                    // getMeasuredWidth returns 0 before the first layout.
                    itemWidth = (mRoot.getMeasuredWidth() - padding * 10) / 5;
                }

                // Indices past the tag list pass a null tag; that happens only for the toggle cell
                // in the full list.
                View view = createTagItem(itemWidth, i, size, i < mGroupTags.size() ? mGroupTags.get(i) : null);

                if (lineTagsContainer != null && view != null) {
                    lineTagsContainer.addView(view);
                }
            }
        }
    }

    private View createTagItem(int itemWidth, int pos, int size, final GroupTag tag) {

        int colorsResId[] = {
                R.color.community_group_tag_deco,
                R.color.community_group_tag_blue_bell,
                R.color.community_group_tag_dark_salmon,
                R.color.community_group_tag_monte_carlo,
                R.color.community_group_tag_sea_pink,
                R.color.community_group_tag_my_pink,
                R.color.community_group_tag_chardonnay,
                R.color.community_group_tag_pastel_violet,
                R.color.community_group_tag_sail,
                R.color.community_group_tag_hit_gray};

        Resources resource = getActivity().getResources();
        int padding = (int) resource.getDimension(R.dimen.padding3);
        int textSize = (int) resource.getDimension(R.dimen.textsize13);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        lp.setMargins(padding, padding, padding, padding);
        lp.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        View view = LinearLayout.inflate(getActivity(), R.layout.community_item_group_tag, null);
        TextView tvTag = (TextView) view.findViewById(R.id.tag);
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setLayoutParams(lp);
        GradientDrawable backgroundDrawable = (GradientDrawable) view.getBackground();
        // Colours cycle through the ten entries by position, so cell 12 gets the third colour.
        backgroundDrawable.setColor(resource.getColor(colorsResId[pos % colorsResId.length]));

        tvTag.setOnClickListener(mOnGroupTagClickListener);

        // Every cell except the last shows a tag and stores it as the view tag. The toggle stores
        // none, and the click listener relies on that to tell the two apart.
        if (pos + 1 != size) {
            // Tag cells get ids 1 through size - 1.
            tvTag.setId(pos + 1);
            tvTag.setText(tag.name);
            tvTag.setTag(tag);
        } else {
            tvTag.setText("");
            if (mIsCollapse)
                tvTag.setBackgroundResource(R.drawable.icon_collapse);
            else
                tvTag.setBackgroundResource(R.drawable.icon_ellipsis);
        }

        return view;
    }

    private View.OnClickListener mOnGroupTagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if(isAttached()) {
                GroupTag tag = (GroupTag) view.getTag();

                // Only tag cells carry a GroupTag, so a null tag means the toggle was tapped.
                if (tag != null) {

                    Intent intent = GroupSearchResultActivity.createIntentWithTag(getActivity(), tag.name);
                    getActivity().startActivity(intent);

                } else {

                    if(mGroupTagsCollapseListener != null) {
                        // Passes the value from before the flip, so true is reported when the full
                        // list is about to shrink.
                        mGroupTagsCollapseListener.onCollapse(mIsCollapse);
                    }

                    // The flip happens before the rebuild so updateTagListHeader computes the new
                    // cell count.
                    mIsCollapse = !mIsCollapse;

                    updateTagListHeader();
                }
            }


        }
    };

    private CommunityBaseActivity getActivity() {
        return mActivity;
    }

    private boolean isAttached() {
        return mActivity != null && !mActivity.isFinishing();
    }

    public void setOnGrouTagsCollapseListener(onGroupTagsCollapseListener l) {
        this.mGroupTagsCollapseListener = l;
    }

    public interface onGroupTagsCollapseListener {
        /**
         * GroupTagsView 折叠变化的通知.
         * @param isCollapse true -- 将要被折叠, false -- 将要被展开
         */
        void onCollapse(boolean isCollapse);
    }

}
