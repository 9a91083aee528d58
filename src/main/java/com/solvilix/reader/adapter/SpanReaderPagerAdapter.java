/*
 * Pages through a fixed number of reader pages, each a SpanReaderPageFragment created from its
 * index.
 */
package com.solvilix.reader.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solvilix.reader.fragment.SpanReaderPageFragment;

public class SpanReaderPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count fixed at construction and returned by getCount.
     */
    private int size;

    public SpanReaderPagerAdapter(FragmentManager fm, int size) {
        super(fm);
        this.size = size;
    }


    @Override
    public Fragment getItem(int pos) {
        return SpanReaderPageFragment.newInstance(pos);
    }

    @Override
    public int getCount() {
       return size;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
        // instead of keeping the existing fragments.
        return POSITION_NONE;
    }

    // saved state is ignored
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

}
