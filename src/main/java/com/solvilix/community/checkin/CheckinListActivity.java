/*
 * Hosts a user's check-in lists behind a drop-down title in the action bar that switches among
 * three list types. onCreate reads the user id extra, builds the custom title view, then builds
 * the popup menu, which picks the first type, syncs the title and swaps in a CheckinListFragment
 * for it. Choosing a popup row stores its type in mCurHeaderMenuId and replaces the fragment.
 * notifyMenuSelect then shows that type's name in the title and hides its row, so the popup offers
 * only the other types. Activity results are forwarded to every attached fragment, and the popup
 * is dismissed on destroy.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.widget.IndicatorWrapper;

import java.util.ArrayList;
import java.util.List;

public class CheckinListActivity extends CommunityBaseActivity {
    /**
     * The menu ids reuse the fragment's list-type constants, so a menu id can be passed straight
     * to CheckinListFragment.newInstance as its type.
     */
    private static final int HEADER_MENU_CHECKIN_COMMON_LIST   = CheckinListFragment.CHECKIN_LIST_TYPE_COMMON;    //发出的打卡
    private static final int HEADER_MENU_CHECKIN_FAVOURITE_LIST   = CheckinListFragment.CHECKIN_LIST_TYPE_FAVOURITE;    //已被喜欢的打卡
    private static final int HEADER_MENU_CHECKIN_COMMENT_LIST   = CheckinListFragment.CHECKIN_LIST_TYPE_COMMENT;    //已被评论的打卡

    /**
     * Type of the list currently shown. It is set to the common list while the popup items are
     * built and updated on each popup row click.
     */
    private int mCurHeaderMenuId;

    private IndicatorWrapper mIndicatorWrapper;

    //顶部菜单
    private View mHeadMenuView;
    private TextView mHeaderMenuTitle;

    //弹出菜单
    private PopupWindow mPopupMenuWindow;
    /**
     * One inflated row per popup item, each tagged with its PopupMenu; notifyMenuSelect walks
     * these to hide the current row.
     */
    private List<View> mPopupMenuViewList = new ArrayList<View>();

    private long mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_checkin_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");

        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        // -1 when the extra is missing, in which case the fragment sends no request.
        mUserId         = getIntent().getLongExtra("userid", -1);

        // Order matters: createPopupMenu reads mHeadMenuView and mHeaderMenuTitle, which
        // createCheckinHeaderMenu sets.
        createCheckinHeaderMenu();
        createPopupMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts the detail screen through getActivity().startActivityForResult, so
        // the result arrives here rather than at the fragment. It is passed on to each fragment,
        // which checks the request and result codes itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup if it is still open when the activity goes away.
        if(mPopupMenuWindow != null) {
            mPopupMenuWindow.dismiss();
        }
    }

    //创建打卡tab栏
    private void createCheckinHeaderMenu() {
        mHeadMenuView = getLayoutInflater().inflate(R.layout.community_header_checkin, null);
        mHeadMenuView.setOnClickListener(mOnHeaderMenuClickListener);
        // Kept invisible until createPopupMenu has built the menu and makes it visible.
        mHeadMenuView.setVisibility(View.INVISIBLE);
        mHeaderMenuTitle    = (TextView)mHeadMenuView.findViewById(R.id.header_menu);

        // Wraps the width and fills the bar's height, centered, so the title sits in the middle of
        // the action bar.
        android.support.v7.app.ActionBar.LayoutParams al= new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);  
        al.gravity      = Gravity.CENTER;
        getSupportActionBar().setCustomView(mHeadMenuView, al);
    }

    //生成打开栏
    private List<PopupMenu> initPopupMenuItem() {
        List<PopupMenu> popupMenuList      = new ArrayList<PopupMenu>();

        PopupMenu pd = new PopupMenu();
        pd.title = "打卡日记";
        pd.menuId = HEADER_MENU_CHECKIN_COMMON_LIST;
        popupMenuList.add(pd);

        PopupMenu pd1 = new PopupMenu();
        pd1.title = "已被喜欢";
        pd1.menuId = HEADER_MENU_CHECKIN_FAVOURITE_LIST;
        popupMenuList.add(pd1);

        PopupMenu pd2 = new PopupMenu();
        pd2.title = "已被评论";
        pd2.menuId = HEADER_MENU_CHECKIN_COMMENT_LIST;
        popupMenuList.add(pd2);

        // Side effect: the selection is reset to the common list, so the first list rendered is
        // the common one.
        mCurHeaderMenuId    = HEADER_MENU_CHECKIN_COMMON_LIST;

        return popupMenuList;
    }

    private void createPopupMenu() {
        List<PopupMenu> popupMenuList = initPopupMenuItem();
        
        LinearLayout menuContainer  = new LinearLayout(this);
        menuContainer.setBackgroundResource(R.drawable.view_popup_bg);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        menuContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        for(int i = 0; i < popupMenuList.size(); i++) {
            int childheight = (int)getResources().getDimension(R.dimen.popup_menu_height);
            View contentView = getLayoutInflater().inflate(R.layout.view_popup_item, null);
            TextView menuItem   = (TextView)contentView.findViewById(R.id.menu);
            menuItem.setText(popupMenuList.get(i).title);
            // The tag carries the item's id and title to the click listener and to
            // notifyMenuSelect.
            contentView.setTag(popupMenuList.get(i));
            mPopupMenuViewList.add(contentView);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childheight);
            contentView.setLayoutParams(ll);
            menuContainer.addView(contentView);

            // Every row but the last gets a divider, so three items yield two dividers.
            if(i != popupMenuList.size() - 1) {
                // 设置分割线
                int height = 2;
                ImageView im = new ImageView(this);
                im.setBackgroundResource(R.drawable.dashed_line);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                // The rule pins the 2-pixel dashed line to the row's bottom edge; it takes effect
                // only if the row's root layout is a RelativeLayout.
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                im.setLayoutParams(rl);
                ((ViewGroup)contentView).addView(im);
            }

            contentView.setOnClickListener(mOnMenuItemClickListener);
        }
        mHeadMenuView.setVisibility(View.VISIBLE);
        float width = this.getResources().getDimension(R.dimen.width70);
        // Fixed width from a dimension resource and wrapped height; the header click handler
        // centers the popup using this width.
        mPopupMenuWindow    = new PopupWindow(menuContainer, (int)width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so touches outside can dismiss the popup; color 0 makes it
        // fully transparent.
        mPopupMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Focusable so the popup takes touches and the back key while it is showing.
        mPopupMenuWindow.setFocusable(true);
        mPopupMenuWindow.setOutsideTouchable(true);

        // Syncs the title and row visibility before the first fragment is shown; renderCheckinList
        // calls it again afterwards.
        notifyMenuSelect();
        renderCheckinList(mCurHeaderMenuId);
    }

    /**
     * Replaces whatever list fragment is in the container with a new one for the given type.
     * Allowing state loss means a commit made after the activity's state is saved does not throw.
     */
    private void renderCheckinList(int type) {
        Fragment f = CheckinListFragment.newInstance(type, mUserId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(R.id.container, f);
        ft.commitAllowingStateLoss();

        notifyMenuSelect();
    }

    /**
     * Shows the current type's title in the header and hides that type's row. For example, with
     * the favourite list selected, the popup lists only the common and comment rows.
     */
    private void notifyMenuSelect() {
        for(View menuView : mPopupMenuViewList) {
            PopupMenu pd = (PopupMenu)menuView.getTag();
            if(pd.menuId == mCurHeaderMenuId) {
                mHeaderMenuTitle.setVisibility(View.VISIBLE);
                mHeaderMenuTitle.setText(pd.title);
                menuView.setVisibility(View.GONE);
            } else {
                menuView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class PopupMenu {
        private int menuId;
        private String title;
    }

    private View.OnClickListener mOnMenuItemClickListener   = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu pd = (PopupMenu)v.getTag();
            // Stored before rendering, because notifyMenuSelect inside renderCheckinList reads
            // mCurHeaderMenuId to update the title and rows.
            mCurHeaderMenuId = pd.menuId;
            renderCheckinList(pd.menuId);

            if(mPopupMenuWindow != null) {
                mPopupMenuWindow.dismiss();
            }
        }
    };

    private View.OnClickListener mOnHeaderMenuClickListener   = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mPopupMenuWindow != null) {
                if(mPopupMenuWindow.isShowing()) {
                    mPopupMenuWindow.dismiss();
                } else {
                    // The x offset centers the popup under the header. With a 200px header and a
                    // 140px popup it is 100 - 70 = 30px.
                    mPopupMenuWindow.showAsDropDown(mHeadMenuView, (mHeadMenuView.getWidth() / 2) - (mPopupMenuWindow.getWidth() / 2), 0);
                }
            }
        }
    };

    /**
     * Progress is shown by the inline indicator view rather than by a dialog.
     */
    @Override
    public void showProgressDialog() {
        mIndicatorWrapper.showIndicator();
    }

    @Override
    public void dismissProgressDialog() {
        mIndicatorWrapper.hideIndicator();
    }

    public static Intent createDefaultIntent(Context context, long userId) {
        Intent intent = new Intent(context, CheckinListActivity.class);
        intent.putExtra("userid", userId);
        return intent;
    }
}
