/*
 * Hosts a two-tab pager for one applet, with an intro page and a purchase-record page, under a
 * cover image, a buy button and a status line. Subclasses supply the cover, both page fragments,
 * the strings handed to the purchase dialog, and the onPurchaseFinished hook. When the pager
 * builds the record page, it registers a listener whose due info fills the status line through
 * buildStatusText. Confirming the purchase dialog reports the outcome, hides the status line and
 * asks the record page to reload, which refills it. Static factories build launch intents carrying
 * the flag that makes onCreate open the dialog.
 */
package com.solvilix.biz.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.widget.SlidingTabLayout;

public abstract class AppletPurchaseActivity extends SnapshotFeedbackActivity {

    /**
     * Set only when the pager builds page 1 in getItem, and null before that, so the purchase
     * callback checks it before asking for a reload.
     */
    private PurchaseRecordFragment recordFragment;
    /**
     * Stays INVISIBLE, keeping its layout space, until the record page reports due info. It is
     * hidden again after each confirmed purchase until the reload reports.
     */
    private TextView lifetimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_applet_purchase);

        PurchasePagerAdapter adapter = new PurchasePagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.applet_purchase_container);
        // With only two pages, an offscreen limit of one keeps both fragments alive, so the record
        // page keeps loading and reporting even while the intro tab shows.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Opens on the purchase-record tab at index 1 rather than the intro tab.
        viewPager.setCurrentItem(1);

        SlidingTabLayout indicator = (SlidingTabLayout) findViewById(R.id.applet_purchase_sliding_tabs);
        indicator.setCustomTabView(R.layout.biz_layout_item_tab, R.id.tab_label);
        indicator.setViewPager(viewPager);

        View tryButton = findViewById(R.id.btn_try_applet);
        View buyButton = findViewById(R.id.btn_buy_applet);
        lifetimeText = (TextView) findViewById(R.id.applet_lifetime);

        // Initial state: buying is offered and trying is not. These visibilities are not changed
        // anywhere else in this class.
        buyButton.setVisibility(View.VISIBLE);
        tryButton.setVisibility(View.GONE);
        lifetimeText.setVisibility(View.INVISIBLE);

        ImageView cover = (ImageView) findViewById(R.id.applet_cover);
        cover.setImageDrawable(showTip());
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchaseDialog();
            }
        });


        Intent intent = getIntent();
        // The static factories below write this extra. Without it the default is false, and only
        // the buy button opens the dialog.
        boolean showPurchaseDialog = intent.getBooleanExtra("show_purchase_dialog", false);

        if (showPurchaseDialog) {
            showPurchaseDialog();
        }
    }

    /**
     * Its string is passed to the dialog as the first argument, and after confirmation it also
     * serves as the key for AppletStatusHelper.getState.
     */
    protected abstract String showBottomTip();

    protected abstract String dismissTip();

    protected abstract Drawable showTip();

    /**
     * Supplies the page shown at pager position 0.
     */
    protected abstract IntroductionFragment showDisableDialog();

    /**
     * Supplies the page at position 1. getItem casts the result to PurchaseRecordFragment and
     * registers its due-info listener.
     */
    protected abstract PurchaseRecordFragment getRecordFragment();

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction that shows the new
     * one, so a second call replaces the dialog instead of stacking it. The back-stack entry lets
     * Back pop it.
     */
    private void showPurchaseDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.addToBackStack(null);

        PurchaseDialogFragment dialogFragment = PurchaseDialogFragment.newInstance(showBottomTip(), dismissTip());
        dialogFragment.setListener(new PurchaseDialogFragment.PurchaseConfirmListener() {
            @Override
            public void onConfirm() {
                // Compares the stored state for the showBottomTip() key with state 2, then reports
                // 2 as the new state along with that outcome.
                int state = AppletStatusHelper.getState(AppletPurchaseActivity.this, showBottomTip());
                boolean success = AppletStatusHelper.isStateCompatible(state, 2);
                onPurchaseFinished(2, success);
                // The status line stays hidden until the reload below sends fresh due info through
                // the listener.
                lifetimeText.setVisibility(View.INVISIBLE);
                if (recordFragment != null) {
                    recordFragment.loadRecords();
                }
            }
        });
        dialogFragment.show(ft, "dialog");
    }

    protected abstract void onPurchaseFinished(int newState, boolean success);

    /**
     * Only the state picks the text; states other than 1 to 4 return an empty builder. For
     * example, state 2 with 15 days gives a three-character prefix plus "15", and the span range
     * runs from length minus 2 to length, covering just the number. That number is drawn green at
     * 1.3 times size.
     */
    private SpannableStringBuilder buildStatusText(String dueDate, int remainDays, int state) {
        int green = getResources().getColor(R.color.color_298_green_186_green);
        int red = getResources().getColor(R.color.color_922_red_933_red);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (state == 3) {
            sb.append("已停用");
            // Subtracting 3 from the length spans the whole three-character label, so all of it is
            // red.
            sb.setSpan(new ForegroundColorSpan(red), sb.length() - 3, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (state == 4) {
            sb.append("已过期");
            sb.setSpan(new ForegroundColorSpan(red), sb.length() - 3, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (state == 2) {
            String count = "" + remainDays;
            sb.append("剩余 " + count);
            sb.setSpan(new ForegroundColorSpan(green), sb.length() - count.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new RelativeSizeSpan(1.3f), sb.length() - count.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appended after the spans are set. With SPAN_EXCLUSIVE_EXCLUSIVE, the color and size
            // do not grow onto this suffix.
            sb.append(" 天");
        } else if (state == 1) {
            sb.append("正在试用");
            // Subtracting 4 covers the whole four-character label in green.
            sb.setSpan(new ForegroundColorSpan(green), sb.length() - 4, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * A FragmentStatePagerAdapter may destroy pages and build them again. Each new build of page 1
     * calls getRecordFragment() again and rebinds both the listener and recordFragment.
     */
    private class PurchasePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The array length sets the page count, and the order matches getItem positions 0 and 1.
         */
        private String titles[] = new String[]{"简介", "购买记录"};

        public PurchasePagerAdapter(FragmentManager fm) {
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
            android.support.v4.app.Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = showDisableDialog();
                    break;
                case 1:
                    fragment = getRecordFragment();
                    ((PurchaseRecordFragment) fragment).setDueInfoListener(new PurchaseRecordFragment.DueInfoListener() {
                        @Override
                        public void onDueInfoChanged(String dueDate, int daysRemain, int state) {
                            // Runs after every load that finds the applet with records, and after
                            // each successful enable or disable.
                            lifetimeText.setText(buildStatusText(dueDate, daysRemain, state));
                            lifetimeText.setVisibility(View.VISIBLE);
                        }
                    });
                    recordFragment = (PurchaseRecordFragment) fragment;
                    break;
            }

            return fragment;
        }
    }

    /**
     * Each factory builds an explicit intent for its own activity class and carries the flag that
     * onCreate reads.
     */
    public static Intent createAffixesIntent(Context context, boolean showPurchaseDialog) {
        Intent i = new Intent(context, PurchaseAffixesActivity.class);
        i.putExtra("show_purchase_dialog", showPurchaseDialog);
        return i;
    }

    public static Intent createRootsIntent(Context context, boolean showPurchaseDialog) {
        Intent i = new Intent(context, PurchaseRootsActivity.class);
        i.putExtra("show_purchase_dialog", showPurchaseDialog);
        return i;
    }

    public static Intent createCollinsIntent(Context context, boolean showPurchaseDialog) {
        Intent i = new Intent(context, PurchaseCollinsActivity.class);
        i.putExtra("show_purchase_dialog", showPurchaseDialog);
        return i;
    }
}
