/*
 * Shows the forum boards as swipeable tabs, with one extra last tab listing replies to the current
 * user. onCreate reads the intent extras and starts loadForums. When the forum list arrives,
 * setupTabs builds the pager adapter, links the TabLayout and ViewPager so each follows the other,
 * and picks the starting page. The indicator wrapper shows the loading and failure states, and its
 * failure callback retries loadForums. The search menu item opens a TopicSearchOverlay anchored to
 * that item.
 */
package com.solvilix.biz.forum.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.ForumService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.cview.SolvilixViewPager;
import com.solvilix.biz.common.model.Forum;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.forum.fragment.ForumTopicListFragment;
import com.solvilix.biz.forum.fragment.ReplyMeFragment;
import com.solvilix.biz.forum.search.TopicSearchOverlay;
import com.solvilix.biz.misc.event.TextEvent;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class ForumActivity extends SnapshotFeedbackActivity {

	private TopicSearchOverlay searchMenu;
	private IndicatorWrapper indicatorWrapper;
	/**
	 * Set from the "has_notify" extra. It makes setupTabs open the last page, the replies page.
	 */
	private boolean hasNotify = false;
	/**
	 * -1 means no target forum. Any other value is matched against the loaded forum ids in
	 * setupTabs.
	 */
	private long targetForumId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_activity_forum);
		searchMenu = new TopicSearchOverlay(this);
		indicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
		indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
			@Override
			public void onHandleFailure() {
				loadForums();
			}
		});
		targetForumId = getIntent().getLongExtra("target_forum_id", -1);

		if (getIntent().getBooleanExtra("has_notify", false)) {
			// Posts a TextEvent on the event bus when the screen opens from a notification, before
			// the forums load.
			EventBusHelper.post(new TextEvent("forum.mentions"));
			hasNotify = true;
		}
		loadForums();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.biz_actionbar_forum, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.search && searchMenu != null) {
			searchMenu.attachContent(findViewById(R.id.search));
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadForums() {
		showIndicator();
		// The request runs on the io scheduler, reports on the main thread and is dropped after
		// DESTROY. Success builds the tabs and hides the indicator; failure shows the failure
		// indicator, whose callback calls this method again.
		ForumService.getInstance(this).getForums()
				.subscribeOn(Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.compose(this.<List<Forum>>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
				.subscribe(new SBRespHandler<List<Forum>>() {
					@Override
					public void onSuccess(List<Forum> respData) {
						onForumsLoaded(respData);
					}

					public void onForumsLoaded(List<Forum> respData) {
						setupTabs(respData);
						hideIndicator();
					}

					@Override
					public void onFailure(RespException error) {
						showFailureIndicator();
					}
				});
	}

	private void setupTabs(List<Forum> forumList) {
		ForumPagerAdapter pagerAdapter = new ForumPagerAdapter(getSupportFragmentManager(), forumList);

		final ViewPager viewPager = (SolvilixViewPager) findViewById(R.id.view_pager);
		final TabLayout tabsContainer = (TabLayout) findViewById(R.id.tabs_container);
		tabsContainer.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabsContainer.setTabGravity(TabLayout.GRAVITY_FILL);
		// The tab titles come from the adapter's getPageTitle, so the replies tab shows the title
		// the adapter appends.
		tabsContainer.setTabsFromPagerAdapter(pagerAdapter);
		tabsContainer.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (viewPager != null) {
					// A tab tap moves the pager with a smooth scroll. The reverse direction, pager
					// to tab, is handled by the listener added below.
					viewPager.setCurrentItem(tab.getPosition(), true);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		viewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsContainer));
		if (hasNotify) {
			// forumList.size() is the index of the appended replies page. With 5 forums, pages 0–4
			// are forums and page 5 is replies.
			viewPager.setCurrentItem(forumList.size());
		}
		// This runs after the hasNotify jump, so a matching target forum wins. If no forum
		// matches, the pager stays where it was.
		if (targetForumId != -1) {
			for (int i = 0; i < forumList.size(); i++) {
				if (forumList.get(i).id == targetForumId) {
					viewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	private void showIndicator() {
		if (indicatorWrapper != null) {
			indicatorWrapper.showIndicator();
		}
	}

	private void hideIndicator() {
		if (indicatorWrapper != null) {
			indicatorWrapper.hideIndicator();
		}
	}

	private void showFailureIndicator() {
		if (indicatorWrapper != null) {
			indicatorWrapper.showFailureIndicator();
		}
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ForumActivity.class);
		// Every intent built here sets has_notify, so the screen opens on the replies page and
		// posts the mention event.
		intent.putExtra("has_notify", true);
		return intent;
	}

	/**
	 * forumIds and forumTitles are parallel lists: index i in both describes page i, and the
	 * replies page is always last.
	 */
	private class ForumPagerAdapter extends FragmentStatePagerAdapter {

		private List<Long> forumIds = new ArrayList<>();
		private List<String> forumTitles = new ArrayList<>();
		private int pageCount;

		public ForumPagerAdapter(FragmentManager fm, List<Forum> forums) {
			super(fm);
			for (Forum forum : forums) {
				forumIds.add(forum.id);
				forumTitles.add(forum.title);
			}
			// Last page (id -1) lists the replies to the current user.
			forumIds.add(Long.valueOf(-1));
			forumTitles.add("回复我的");
			// One page per forum plus the replies page. An empty forum list still gives one page.
			pageCount = forums.size() + 1;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return forumTitles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			long forumId = forumIds.get(position);
			// The id -1 marks the replies page; every other id builds a topic list fragment for
			// that forum.
			if (forumId == -1) {
				return new ReplyMeFragment();
			} else {
				return ForumTopicListFragment.newInstance(forumId);
			}
		}
	}
}
