/*
 * Supplies the three pages of a book's detail pager: description, articles and comments. Each page
 * is a new fragment built from the UserBook given at construction, with its tab title taken from a
 * string resource.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solvilix.reader.R;
import com.solvilix.reader.fragment.BookArticlesFragment;
import com.solvilix.reader.fragment.BookCommentsFragment;
import com.solvilix.reader.fragment.BookDescriptionFragment;
import com.solvilix.reader.model.UserBook;

public class BookDetailPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must agree with the cases handled in getItem and getPageTitle.
     */
    private static final int NUM_ITEMS = 3;
    private Context mContext;
    private UserBook mBook;

    public BookDetailPagerAdapter(FragmentManager fm, Context ctx, UserBook book) {
        super(fm);
        mContext = ctx;
        mBook = book;
    }

    @Override
    public Fragment getItem(int position) {
        // A book counts as the user's when it is on trial or purchased; the articles page uses
        // this together with the purchase flag to decide how articles appear.
        boolean isUserBook = mBook.userInfo.isTrial || mBook.userInfo.isPurchased;
        switch (position) {
            case 0:
                return BookDescriptionFragment.newInstance(mBook.descriptionCn, mBook.userInfo.isPurchased);
            case 1:
                return BookArticlesFragment.newInstance(mBook.id, isUserBook, mBook.userInfo.isPurchased);
            case 2:
                return BookCommentsFragment.newInstance(mBook.id);
            // Positions outside 0 to 2 give null, and getCount keeps the pager from asking for
            // them.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays null for unknown positions, so such a page gets no tab title.
        String title = null;
        switch (position) {
            case 0:
                title = mContext.getString(R.string.tab_description);
                break;
            case 1:
                title = mContext.getString(R.string.tab_articles);
                break;
            case 2:
                title = mContext.getString(R.string.tab_comment);
                break;
            default:
                break;
        }
        return title;
    }
}
