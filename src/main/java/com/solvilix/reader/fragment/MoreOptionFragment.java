/*
 * Builds the more-options panel: a vertical list of menu rows whose taps open broadcast, feedback,
 * coins, settings, recommend and online-store screens, with indicator dots for broadcast and
 * feedback notifications. onCreateView inflates the container, and renderMenu fills it, recording
 * each row in mMenuViewMap by its title resource id. update, called through
 * HomeActivity.INotification, hides every dot and then shows the dots for incoming broadcast or
 * feedback notifications. It therefore relies on renderMenu having run.
 */
package com.solvilix.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.app.BaseFragment;
import com.solvilix.reader.activity.CoinsActivity;
import com.solvilix.notification.NotifyInfo;
import com.solvilix.notification.NotifyUtils;
import com.solvilix.onlineStore.OnlineStoreActivity;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.reader.activity.ReaderMessageActivity;
import com.solvilix.reader.activity.SettingActivity;
import com.solvilix.recommend.RecommendActivity;
import com.solvilix.util.Misc;

import java.util.List;

public class MoreOptionFragment extends BaseFragment<ReaderClient> implements HomeActivity.INotification {    
 //菜单图标和标题
    private int[] menuIcons = {R.drawable.icon_broadcast, R.drawable.icon_moreoption_feedback , R.drawable.icon_coins,
            R.drawable.icon_setting, R.drawable.icon_apply, R.drawable.icon_online_store};

    /**
     * Parallel to menuIcons by index, six entries each. The title ids double as row tags and map
     * keys, and each must match a case in onMenuClickListener.
     */
    private int[] menuTitles = {R.string.label_broadcast, R.string.label_feedback,R.string.label_coins,
                                R.string.label_setting,R.string.label_recommend,R.string.lable_online_store};

    private LinearLayout mMenuContainer;

    /**
     * key is the title string resource id, value is menu view
     */
    private SparseArray<View> mMenuViewMap = new SparseArray<View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more_option, container, false);
        mMenuContainer = (LinearLayout) rootView.findViewById(R.id.container_menu);
        renderMenu();
        return rootView;
    }

    private void renderMenu(){
        int length ;
        // Takes the shorter array's length so that a trailing unmatched entry is skipped; here
        // both hold six, so six rows are built.
        if (menuIcons.length < menuTitles.length){
            length = menuIcons.length;
        }else {
            length = menuTitles.length;
        }
        for (int i = 0 ; i < length ; i++){
            ViewGroup vg = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.menu_item, null);
            ImageView iv = (ImageView) vg.findViewById(R.id.icon);
            TextView tv = (TextView)vg.findViewById(R.id.title);
            Misc.disableHardwareAcceleration(vg.findViewById(R.id.item_line));
            Misc.disableHardwareAcceleration(vg.findViewById(R.id.item_top_line));
            iv.setImageDrawable(getActivity().getResources().getDrawable(menuIcons[i]));
            tv.setText(getActivity().getResources().getString(menuTitles[i]));
            // The Integer tag is read back in onClick to choose the destination screen.
            vg.setTag(menuTitles[i]);
            vg.setOnClickListener(new onMenuClickListener());
            // The last two rows (indexes 4 and 5: recommend and online store) get a margin14 top
            // margin and a visible top line, which sets them apart from the rows above.
            if (i == length - 1 || i == length -2 ){
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.topMargin  = (int)getResources().getDimension(R.dimen.margin14);
                vg.findViewById(R.id.item_top_line).setVisibility(View.VISIBLE);
                vg.setLayoutParams(ll);
            }
            // Lets update find the broadcast and feedback rows directly by title id.
            mMenuViewMap.put(menuTitles[i], vg);
            mMenuContainer.addView(vg);
        }
    }

    private class onMenuClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Unboxes the tag set in renderMenu; an id that matches no case is ignored.
            int lableId = (Integer)v.getTag();
            switch (lableId){
                case R.string.label_broadcast:
                    startActivity(ReaderMessageActivity.createBroadcastIntent(getActivity()));
                    break;
                case R.string.label_feedback:
                    startActivity(ReaderMessageActivity.createFeedbackIntent(getActivity()));
                    break;
                case R.string.label_setting:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                case R.string.label_coins:
                    startActivity(CoinsActivity.createIntent(getActivity()));
                    break;
                case R.string.label_recommend:
                    startActivity(new Intent(getActivity(), RecommendActivity.class));
                    break;
                case R.string.lable_online_store:
                    startActivity(new Intent(getActivity(),OnlineStoreActivity.class));
                break;
                default:
                    break;
            }
        }
    }



    @Override
    public void update(List<NotifyInfo> notifyInfoList) {
        // Hides every row dot first, so that only the notifications in this call stay lit.
        for (int i = 0; i< mMenuContainer.getChildCount() ; i++) {
            mMenuContainer.getChildAt(i).findViewById(R.id.indicator).setVisibility(View.GONE);
        }
        for (NotifyInfo notifyInfo : notifyInfoList) {
            View menu = null;
            // These are two independent checks rather than an else chain. If a type passed both,
            // the feedback row would win because it is assigned second; types passing neither
            // light nothing.
            if (NotifyUtils.isBroadcast(notifyInfo.getType())) {
                menu = mMenuViewMap.get(R.string.label_broadcast);
            }
            if (NotifyUtils.isFeedback(notifyInfo.getType())){
                menu = mMenuViewMap.get(R.string.label_feedback);
            }
            if (menu != null) {
                menu.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            }
        }
    }

}
