/*
 * Screen that hosts ReadingStatsFragment in its container. It reuses an existing instance, found
 * by its class-name tag, instead of stacking a new one.
 */
package com.solvilix.commons.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.solvilix.app.BaseFragment;
import com.solvilix.commons.reader.fragment.ReadingStatsFragment;
import com.solvilix.reader.commons.R;

/*
* 阅读历史记录
* */
public class ReadingStatsActivity extends ReadingBaseActivity {

  /**
   * 用来创建Intent
   *
   * @param context context
   * @return 待启动的intent
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, ReadingStatsActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reading_progress);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // The fragment's class name is its tag, so this finds the instance added earlier, for example
    // one restored after the activity is recreated.
    BaseFragment<?> f = (BaseFragment) getSupportFragmentManager().
            findFragmentByTag(ReadingStatsFragment.class.getName());
    if (f == null) {
      f = (BaseFragment) Fragment.instantiate(this, ReadingStatsFragment.class.getName());
    } else if (f.isVisible()) {
      //已显示时只需手动刷新一下
      f.render();
      // The pending transaction is never committed on this path, so the visible fragment is only
      // rendered again, not replaced.
      return;
    }
    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
    ft.replace(R.id.container, f, ReadingStatsFragment.class.getName());
    ft.commit();
  }
}
