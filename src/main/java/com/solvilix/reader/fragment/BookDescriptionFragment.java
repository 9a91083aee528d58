/*
 * Shows a book's description text and adjusts the text view's bottom padding to the purchase
 * state. newInstance packs the description and the purchase flag into the argument bundle.
 * onCreateView reads them back, sets the text only when it is not blank, and stores the flag.
 * onActivityCreated then applies the padding, which needs mBookDesp to be inflated already.
 * buyBook, a BookChangeListener callback, switches the flag to purchased and removes the bottom
 * space.
 */
package com.solvilix.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.listener.BookChangeListener;
import com.solvilix.util.UiUtil;

import org.apache.commons.lang.StringUtils;

public class BookDescriptionFragment extends Fragment implements BookChangeListener {
    /**
     * Bound in onCreateView; both padding calls dereference it, so they must run after the view
     * exists.
     */
    private TextView mBookDesp;
    /**
     * Read from the arguments in onCreateView and set to true by buyBook.
     */
    private boolean mIsPurchase = false;

    public static BookDescriptionFragment newInstance(String bookDescription, boolean isPurchased) {
        BookDescriptionFragment f = new BookDescriptionFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateView.
        args.putString("book_descp", bookDescription);
        args.putBoolean("is_purchased", isPurchased);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_book_description, container, false);
        mBookDesp = (TextView) root.findViewById(R.id.description_cn);

        mIsPurchase = getArguments().getBoolean("is_purchased");
        String bookDescription = getArguments().getString("book_descp");
        // A null, empty or whitespace-only description leaves whatever text the layout defines.
        if (StringUtils.isNotBlank(bookDescription)) {
            mBookDesp.setText(bookDescription);
        }

        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        modefiyListViewPosition(mIsPurchase);
    }

    @Override
    public void tryBook() {

    }

    /**
     * 未购买时在底部留出48dp的空白，已购买时不留
     * @param isPurchased
     */
    private void modefiyListViewPosition(boolean isPurchased) {
        // Keeps the left, top and right padding and changes only the bottom: 0 dp when purchased,
        // 48 dp when not, each converted for the activity by UiUtil.dip.
        if (isPurchased) {
            mBookDesp.setPadding(mBookDesp.getPaddingLeft(), mBookDesp.getPaddingTop(),
                    mBookDesp.getPaddingRight(), UiUtil.dip(getActivity(), 0.0F));
        } else {
            mBookDesp.setPadding(mBookDesp.getPaddingLeft(), mBookDesp.getPaddingTop(),
                    mBookDesp.getPaddingRight(), UiUtil.dip(getActivity(), 48.0F));
        }
    }

    @Override
    public void buyBook() {
        mIsPurchase = true;
        modefiyListViewPosition(mIsPurchase);
    }
}
