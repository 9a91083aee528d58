/*
 * Group section screen whose action-bar drop-down offers four fixed titles, each mapped by
 * position to a fragment class whose name is also its tag. The starting position and optional
 * JSON-encoded notice info come in through the intent built by the static factory methods. The
 * notice flag is read once in onCreate and passed only to the my-groups fragment when it is built.
 * Activity results are forwarded to every fragment the fragment manager holds, and the group route
 * table is requested at creation.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.ArrayAdapter;

import com.solvilix.community.R;
import com.solvilix.community.fragment.GroupActiveFragment;
import com.solvilix.community.fragment.GroupMainFragment;
import com.solvilix.community.fragment.GroupRankFragment;
import com.solvilix.community.fragment.MyGroupFragment;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.GroupNotifyInfo;
import com.solvilix.model.Model;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupActivity extends CommunityBaseActivity implements ActionBar.OnNavigationListener {

    /**
     * Must equal the index of the my-groups title in groupTitles and the case that renders
     * MyGroupFragment.
     */
    private static final int MY_GROUP_POS = 1;
    private static final String GROUP_NOTIFY_INFO = "notify_info";
    private static final String DEFAULT_POS = "position";
    /**
     * Stays false when the intent has no notice info or the JSON does not parse; set only in
     * onCreate.
     */
    private boolean hasMyGroupNotice = false;

    /**
     * Array order defines navigation positions: 0 main, 1 mine, 2 most active, 3 rank, matching
     * the switch in onNavigationItemSelected.
     */
    private static final String[] groupTitles = {
            "小组首页",
            "我的小组",
            "最活跃小组",
            "小组排名"
    };

    private static final String FRAGMENT_TAG_GROUP_MAIN = GroupMainFragment.class.getName();
    private static final String FRAGMENT_TAG_GROUP_ACTIVE = GroupActiveFragment.class.getName();
    private static final String FRAGMENT_TAG_GROUP_RANK = GroupRankFragment.class.getName();
    private static final String FRAGMENT_TAG_GROUP_MINE = MyGroupFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用的布局文件内部布局与Forum相同，只需要进行布局的重命名就可以完成布局的重用
        setContentView(R.layout.community_activity_forum);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(
                                new ArrayAdapter<String>(this, R.layout.item_navigation, groupTitles),
                                this);

        int pos = getIntent().getIntExtra(DEFAULT_POS, -1);
        // A missing position arrives as -1 and is ignored, as is any index past the last title,
        // leaving the drop-down on its first item.
        if (pos >= 0 && pos < groupTitles.length) {
            getSupportActionBar().setSelectedNavigationItem(pos);
        }

        String infoStr = getIntent().getStringExtra(GROUP_NOTIFY_INFO);
        if (StringUtils.isNotBlank(infoStr)) {
            GroupNotifyInfo info = Model.fromJson(infoStr, GroupNotifyInfo.class);
            // A null parse result keeps the notice flag at false.
            if (info != null) {
                hasMyGroupNotice = info.hasNotice();
            }
        }

        // 预拉小组动态路由表
        GroupRouteController.init(this, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Each fragment in the manager gets the result, not only the one that started the request.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected void renderPanel(String tag) {
        // No transaction is started once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment f;
        // Only the my-groups fragment is built through its factory with the notice flag; the
        // others are instantiated from the class name with no arguments.
        if (FRAGMENT_TAG_GROUP_MINE.equals(tag)) {
            f = MyGroupFragment.newInstance(hasMyGroupNotice);
        } else {
            f = Fragment.instantiate(this, tag);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(R.id.panel, f, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onNavigationItemSelected(int pos, long l) {
        // Returns true even for an out-of-range position, which renders nothing.
        if (pos >= 0 && pos < groupTitles.length) {
            switch (pos) {
                case 0:
                    renderPanel(FRAGMENT_TAG_GROUP_MAIN);
                    break;
                case 1:
                    renderPanel(FRAGMENT_TAG_GROUP_MINE);
                    break;
                case 2:
                    renderPanel(FRAGMENT_TAG_GROUP_ACTIVE);
                    break;
                case 3:
                    renderPanel(FRAGMENT_TAG_GROUP_RANK);
                    break;
                default:
            }
        }
        return true;
    }
    /**
     * 处于响应推送消息和我的小组模块
     */
    public static Intent createMyGroupIntent(Context context, GroupNotifyInfo notifyInfo) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra(DEFAULT_POS , MY_GROUP_POS);
        // The notice info travels as JSON and is parsed back with Model.fromJson in onCreate.
        intent.putExtra(GROUP_NOTIFY_INFO, Model.toJson(notifyInfo));
        return intent;
    }

    /**
     * 默认模式，即进入显示小组首页
     */
    public static Intent createDefaultIntent(Context context) {
        // With no extras the position reads as -1, so the first title, the group home page, stays
        // selected.
        return new Intent(context, GroupActivity.class);
    }

    /**
     * 进入我的小组选项，但是无法判断指定的小组是不是有新消息
     */
    public static Intent createMyGroupIntent(Context context) {
        // Without notice info the my-groups fragment is always built with the notice flag false.
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra(DEFAULT_POS , MY_GROUP_POS);
        return intent;
    }


}
