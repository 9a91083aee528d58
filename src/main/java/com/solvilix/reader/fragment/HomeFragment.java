/*
 * Hosts four tabbed pages, whose titles come from HomePagerAdapter, through a TabController built
 * over that adapter and the fragment's container view. The adapter creates a new child fragment
 * for each position on demand. The first page's library listener calls back into the controller to
 * switch to the library tab.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.biz.misc.widget.TabController;
import com.solvilix.biz.plan.PlanHostFragment;
import com.solvilix.reader.R;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.ReaderFragment;

public class HomeFragment extends ReaderFragment {

    private BaseActivity activity;

    /**
     * Assigned in onCreateView. The page-0 listener reads it only when clicked, which happens
     * after that assignment.
     */
    private TabController tabController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        ViewGroup fragmentContainer = (ViewGroup) v.findViewById(R.id.home_fragment_container);
        // The child fragment manager nests the page fragments under this fragment rather than
        // under the activity.
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        tabController = new TabController(activity, fragmentContainer, pagerAdapter, 1);
        return v;
    }

    class HomePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The array length sets the page count, and its order must match the positions handled in
         * getItem.
         */
        private String[] titles = new String[] { "我的书籍", "示例书库", "阅读进度", "阅读计划" };

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Positions outside 0 to 3 return null, and getCount limits positions to that range.
            android.support.v4.app.Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = new UserBookFragment();
                ((UserBookFragment) fragment).setListener(new UserBookFragment.BookLibraryListener() {
                    @Override
                    public void onBookLibraryClick() {
                        // Tab index 1 is the page that getItem fills with BookLibraryFragment.
                        tabController.selectTab(1);
                    }
                });
                break;
            case 1:
                fragment = new BookLibraryFragment();
                break;
            case 2:
                fragment = new ReadingStatsFragment();
                break;
            case 3:
                fragment = new PlanHostFragment();
                break;
            }
            return fragment;
        }
    }
}
