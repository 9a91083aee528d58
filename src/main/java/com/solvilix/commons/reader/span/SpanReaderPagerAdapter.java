/*
 * Feeds a ViewPager with one SpanReaderPageFragment per entry in the placeholder list it is given.
 * It creates fragments by index only, so the list has to match the reader's placeholders. State
 * saving and item destruction are wrapped so that exceptions are printed instead of thrown.
 * Restoring is reduced to a log line.
 */
package com.solvilix.commons.reader.span;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.solvilix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SpanReaderPagerAdapter extends FragmentStatePagerAdapter {
  protected final String TAG = getClass().toString();

  /**
   * Only its size and emptiness are read here; each fragment fetches its own placeholders from the
   * reader.
   */
  private ArrayList<List<SpanReader.Placeholder>> mPlaceholder;

  public SpanReaderPagerAdapter(FragmentManager fm,
                                ArrayList<List<SpanReader.Placeholder>> placeholder) {
    super(fm);
    mPlaceholder = placeholder;
  }

  @Override
  public Fragment getItem(int pos) {
    d("getItem:" + pos);
    SpanReaderPageFragment fragment = SpanReaderPageFragment.newInstance(pos);
    return fragment;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.support.v4.view.PagerAdapter#getCount()
   */
  @Override
  public int getCount() {
    return mPlaceholder.size();
  }

  @Override
  public Parcelable saveState() {
    d("saveState");
    Parcelable p = null;
    try {
      // If the superclass throws while saving, the error is printed and null is returned as the
      // saved state.
      p = super.saveState();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return p;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.support.v4.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup,
   * int, java.lang.Object)
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    d("destroyItem:" + position);
    try {
      // Exceptions while removing a page are printed and swallowed.
      super.destroyItem(container, position, object);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
   */
  @Override
  public int getItemPosition(Object object) {
    d("getItemPosition:" + object);
    // An empty list reports POSITION_NONE so that notifyDataSetChanged drops every page; otherwise
    // existing pages are kept in place.
    return mPlaceholder.isEmpty() ? PagerAdapter.POSITION_NONE : PagerAdapter.POSITION_UNCHANGED;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.support.v4.app.FragmentStatePagerAdapter#restoreState(android.os.Parcelable,
   * java.lang.ClassLoader)
   */
  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
    // The superclass is not called, so fragment state returned by saveState is not reapplied, and
    // pages are created again through getItem.
    d("restoreState");
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.support.v4.app.FragmentStatePagerAdapter#instantiateItem(android.view.ViewGroup
   * , int)
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    d("instantiateItem:" + position);
    return super.instantiateItem(container, position);
  }

  private void d(String msg) {
    LogUtils.LOGD(TAG, msg);
  }
}
