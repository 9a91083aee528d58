/*
 * Draws a footer bar with four navigation buttons, a notification badge and an arrow button that
 * takes turns on screen with a content container. onCreateView wires every button to this
 * fragment, and onResume calls request, which refreshes the badge and marks the button that
 * matches the hosting activity's class. A tap clears all selections, starts the chosen screen and
 * finishes the current one unless it is HomeActivity. The host must implement FragmentHolder,
 * which onAttach checks; arrow taps reach the host with the current up or down state.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvilix.app.BaseFragment;
import com.solvilix.common.activity.MoreActivity;
import com.solvilix.reader.Env;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.BaseActivity;
import com.solvilix.reader.activity.BookstoreActivity;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.reader.activity.StatsActivity;

public class FooterFragment extends BaseFragment<ReaderClient> implements View.OnClickListener {

    private Button mHomeButton; 
    private Button mBookStoreButton;
    private Button mStatsBtn;
    private Button mMoreBtn;
    private TextView mNotifView;
    /**
     * Hosting activity, set in onAttach; ArrowButtonHelper forwards arrow taps to it.
     */
    private FragmentHolder mHolder;
    private ArrowButtonHelper mArrowButtonHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_footer, container, false);

        mHomeButton = (Button) v.findViewById(R.id.btn_home);
        mHomeButton.setOnClickListener(this);
        mBookStoreButton = (Button) v.findViewById(R.id.btn_bookstore);
        mBookStoreButton.setOnClickListener(this);
        mStatsBtn = (Button) v.findViewById(R.id.btn_stats);
        mStatsBtn.setOnClickListener(this);
        mMoreBtn = (Button) v.findViewById(R.id.btn_more);
        mMoreBtn.setOnClickListener(this);

        mNotifView = (TextView) v.findViewById(R.id.notif);
        // The badge stays hidden until unpdateNotif runs from onResume or from mCallback.
        mNotifView.setVisibility(View.INVISIBLE);

        // Must come after inflation because the helper looks up its views in v; calling
        // showButtonAsUp, showButtonAsDown or showContainer before onCreateView would find no
        // helper.
        mArrowButtonHelper = new ArrowButtonHelper(v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FragmentHolder fails here at attach time, with a
            // message naming the activity, not later on the first arrow tap.
            mHolder = (FragmentHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentHolder");
        }
    }

    /**
     * Callback object that lets code outside the fragment make the footer re-read the notification
     * count.
     */
    public Env.updateCallback mCallback = new Env.updateCallback() {
        @Override
        public void updateFootView() {
            unpdateNotif();
        }
    };

    /**
     * A null Env.mNotificationService counts as zero. A count of 3 shows "3"; zero hides the badge
     * with INVISIBLE, so it keeps its space in the layout.
     */
    public void unpdateNotif() {
        int total = 0;
        if (Env.mNotificationService != null) {
            total = Env.mNotificationService.getNotificationCount();
        }


        if (total == 0) {
            mNotifView.setVisibility(View.INVISIBLE);
        } else {

            String text = Integer.toString(total);
            mNotifView.setText(text);
            mNotifView.setVisibility(View.VISIBLE);
        } 
    }

    @Override
    public void onResume() {
        super.onResume();
        request();
    }

    public void request() {
        // Assumes the host extends BaseActivity and that the fragment is attached, since
        // getActivity is dereferenced right away.
        BaseActivity mContext = (BaseActivity) getActivity();
        unpdateNotif();
        // Compares exact classes, so a subclass of these activities matches no branch and the
        // selection stays as it was.
        if (mContext.getClass() == BookstoreActivity.class) {
            requestBookStore(); 
        } else if (mContext.getClass() == HomeActivity.class) {
            requestHome();
        } else if (mContext.getClass() == StatsActivity.class) {
            requestStats();
        } else if (mContext.getClass() == MoreActivity.class) {
            requestMore();
        }
    }

    /**
     * Each requestX method selects exactly one of the four buttons and clears the other three.
     */
    public void requestHome() {
        mHomeButton.setSelected(true);
        mBookStoreButton.setSelected(false);
        mStatsBtn.setSelected(false);
        mMoreBtn.setSelected(false);
    }

    public void requestMore() {
        mHomeButton.setSelected(false);
        mBookStoreButton.setSelected(false);
        mStatsBtn.setSelected(false);
        mMoreBtn.setSelected(true);
    }

    public void requestStats() {
        mHomeButton.setSelected(false);
        mBookStoreButton.setSelected(false);
        mStatsBtn.setSelected(true);
        mMoreBtn.setSelected(false);
    }

    public void requestBookStore() {
        mHomeButton.setSelected(false);
        mBookStoreButton.setSelected(true);
        mStatsBtn.setSelected(false);
        mMoreBtn.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Tapping the button of the current screen does nothing, so that screen is not launched
        // again.
        if (v.isSelected()) {
            return;
        }
        Intent i;
        BaseActivity context = (BaseActivity) getActivity();
        // Clear all four, then select the tapped one, so only one button is ever marked.
        mHomeButton.setSelected(false);
        mBookStoreButton.setSelected(false);
        mStatsBtn.setSelected(false);
        mMoreBtn.setSelected(false);
        v.setSelected(true);
        switch (v.getId()) {
            case R.id.btn_home:
                // From the bookstore, goHome gets the "refresh" argument; every other host calls
                // the no-argument variant.
                if(context instanceof BookstoreActivity) {
                    context.goHome("refresh");
                }else {
                    context.goHome();
                }
                break;
            case R.id.btn_bookstore:
                i = new Intent(context, BookstoreActivity.class);
                context.startActivity(i);
                break;
            case R.id.btn_stats:
                i = new Intent(context, StatsActivity.class);
                context.startActivity(i);
                break;
            case R.id.btn_more:
                i = new Intent(context, MoreActivity.class);
                context.startActivity(i);
                break;
            default:
                break;
        }

        // Every host except HomeActivity is finished after navigating, so non-home screens do not
        // stay in the back stack.
        if (!(context instanceof HomeActivity)) {
            context.finish();
        }
        // The same R.anim.imme resource serves as both enter and exit animation.
        context.overridePendingTransition(R.anim.imme, R.anim.imme);
    }

    public void showButtonAsUp() {
        mArrowButtonHelper.showButtonAsUp();
    }

    public void showButtonAsDown() {
        mArrowButtonHelper.showButtonAsDown();
    }

    public void showContainer() {
        mArrowButtonHelper.showContainer();
    }

    /**
     * Shows the arrow button and the container in turn. isUp records which arrow icon is
     * displayed, and that value is passed to the host on each tap.
     */
    private class ArrowButtonHelper {

        private ImageButton mArrowBtn;
        private View mContainer;
        private boolean isUp;

        public ArrowButtonHelper(View v) {
            mContainer = v.findViewById(R.id.container);
            mArrowBtn = (ImageButton) v.findViewById(R.id.btn_arrow);

            // Starts in the up state to match the up drawable set next.
            isUp = true;
            mArrowBtn.setImageResource(R.drawable.btn_arrow_up);
            mArrowBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the direction the icon shows at the moment of the tap.
                    mHolder.onArrowButtonClick(isUp);   
                }
            });
        }

        private void showButtonAsUp() {
            isUp = true;
            mArrowBtn.setImageResource(R.drawable.btn_arrow_up);
            showButton();
        }

        private void showButtonAsDown() {
            isUp = false;
            mArrowBtn.setImageResource(R.drawable.btn_arrow_down);
            showButton();
        }

        /**
         * Showing the arrow only makes the container INVISIBLE, so it keeps its space, while
         * showContainer uses GONE for the arrow, so the arrow frees its space.
         */
        private void showButton() {
            mArrowBtn.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.INVISIBLE);
        }

        private void showContainer() {
            mArrowBtn.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Host contract: receives arrow taps together with the icon's current direction.
     */
    public interface FragmentHolder {

        public void onArrowButtonClick(boolean isUp);
    }
}
