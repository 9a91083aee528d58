/*
 * Shows the daily quotes in a full-screen ViewPager, one page per day, and passes user actions to
 * the QuoteViewCallback returned by getView(). The adapter creates pages on demand: it asks the
 * callback for each position's date and tags the page view with that date string. updateQuote, the
 * share snapshot and the show/hide animations all find pages again by that tag. Tapping a page
 * flips contentVisible and asks the presenter to show or hide the header and bottom panels, which
 * also switches the window's fullscreen flag. The constructor wires the share and back buttons,
 * builds the share dialog from currentQuote and currentDate, and lays out under the system bars.
 */
package com.solvilix.biz.quote.view.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.solvilix.api.common.ShareUrls;
import com.solvilix.api.quote.model.Quote;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.common.cview.DialogBuilder;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.common.util.StatusBarUtil;
import com.solvilix.biz.quote.R;
import com.solvilix.biz.quote.widget.QuotePageTransformer;
import com.solvilix.biz.quote.dialog.ShareDialog;
import com.solvilix.biz.quote.presenter.QuoteViewCallback;
import com.solvilix.biz.quote.view.QuoteView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class QuoteViewImpl extends BasePresenter<QuoteViewCallback> implements QuoteView {

    private ImageView shareButton;

    /**
     * The quote and date of the page in view, both set by the presenter. The share provider reads
     * them, and currentDate picks the page that the panel animations act on.
     */
    private Quote currentQuote;
    private String currentDate;
    /**
     * Whether the header and bottom panels are shown. Each page tap flips it, and pages created
     * later follow it.
     */
    private boolean contentVisible = true;

    /**
     * The last position seen in onPageScrolled, so each change of position is reported once.
     */
    private int currentPage;
    /**
     * The page count the adapter reports; showPage sets it.
     */
    private int pageCount;

    private ShareDialog shareDialog;
    private QuotePagerAdapter pagerAdapter;

    private View header;
    private View topSpacer;
    private IndicatorWrapper indicatorWrapper;

    private Animation contentEnterAnim;
    private Animation contentExitAnim;
    private Animation headerEnterAnim;
    private Animation headerExitAnim;

    private ViewPager viewPager;

    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 is January.
     */
    private String[] monthNames = {"Jan.", "Feb.", "Mar.", "Apr.", "May", "Jun.",
            "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."};

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public QuoteViewImpl(Activity activity, View rootView) {
        super(activity);
        this.shareButton = (ImageView)rootView.findViewById(R.id.share);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share content comes from currentQuote; setQuote hides this button while that
                // quote is null.
                shareDialog.show();
            }
        });
        ((ImageView) rootView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        this.header = rootView.findViewById(R.id.container_header);
        this.indicatorWrapper = (IndicatorWrapper)rootView.findViewById(R.id.indicator_wrapper);
        this.pagerAdapter = new QuotePagerAdapter();
        this.viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one attached, so the tag lookups
        // over the pager's children can reach neighbouring days.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setPageTransformer(true, new QuotePageTransformer());
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Changes are reported from onPageScrolled, where position is the leftmost visible
                // page. The callback therefore fires as soon as a drag brings a new page to that
                // spot, not when the page settles.
                if (currentPage != position) {
                    currentPage = position;
                    if (getView() != null) {
                        getView().onPageChanged(position);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        this.shareDialog = new ShareDialog(getActivity());
        this.shareDialog.setProvider(new ShareDialog.ShareProvider() {
            @Override
            public String getShareText() {
                // Needs a non-null currentQuote, which holds while the share button is visible.
                return "#Acme每日一句# "+ currentQuote.content;
            }

            @Override
            public String getShareContent() {
                // Uses the first share image URL, so that list must not be empty.
                return currentQuote.shareImgUrls.get(0);
            }

            @Override
            public ShareUrls getShareUrls() {
                return currentQuote.shareUrls;
            }

            @Override
            public Bitmap getBitmap() {
                // Returns null when no attached page carries currentDate. Otherwise the top
                // container is set visible around the getDrawingCache call and set back to
                // invisible afterwards; createQuoteView enabled the drawing cache.
                View quoteView = findQuoteView(currentDate);
                Bitmap bitmap = null;
                if (quoteView != null) {
                    quoteView.findViewById(R.id.container_top).setVisibility(View.VISIBLE);
                    bitmap = quoteView.getDrawingCache();
                    quoteView.findViewById(R.id.container_top).setVisibility(View.INVISIBLE);
                }
                return bitmap;

            }

            @Override
            public SnapshotFeedbackActivity getActivity() {
                // The hosting activity must be a SnapshotFeedbackActivity, or this cast throws
                // ClassCastException.
                return (SnapshotFeedbackActivity) QuoteViewImpl.this.getActivity();
            }

            @Override
            public void beforeShare() {
                // A progress dialog is shown from beforeShare until onShareFinished dismisses it.
                showProgressDialog();
            }

            @Override
            public void onBitmapMissing() {
                showToast("分享失败!");
            }

            @Override
            public void onShareFinished() {
                dismissProgressDialog();
            }
        });
        this.initAnimations();
        this.setupFullscreen();
    }

    @Override
    public void updateQuote(String date, Quote quote) {
        // Only attached pages are scanned, and a date with no attached page is ignored. A page
        // created later gets its quote when the load that getDateForPage started completes.
        for (int i=0; i<viewPager.getChildCount(); ++i) {
            if (StringUtils.equals((String)viewPager.getChildAt(i).getTag(), date)) {
                bindQuoteView(viewPager.getChildAt(i), quote);
            }
        }
    }

    @Override
    public void setCurrentDate(String date) {
        this.currentDate = date;
    }

    @Override
    public void setQuote(Quote quote) {
        currentQuote = quote;
        // A null quote, such as a day not yet cached, hides the share button.
        shareButton.setVisibility(quote == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showPage(int size) {
        // The argument is used as the page count, and it must be stored before setAdapter so
        // getCount reports it. Selecting position pageCount lands on the last page, because
        // ViewPager limits the item to count - 1.
        this.pageCount = size;
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(this.pageCount);
    }

    private View findQuoteView(String date) {
        // Returns the first attached page tagged with date, or null if there is none.
        View quoteView = null;
        for (int i=0; i<viewPager.getChildCount(); ++i) {
            if (StringUtils.equals(date, (String)viewPager.getChildAt(i).getTag())) {
                quoteView = viewPager.getChildAt(i);
                break;
            }
        }
        return quoteView;
    }

    private View createQuoteView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.biz_quote_item_daily_quote, null);
        // Enabled so the share provider can take a snapshot of the page from its drawing cache.
        view.setDrawingCacheEnabled(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One shared flag covers every page, so a tap on any page toggles the controls for
                // all of them.
                contentVisible = !contentVisible;
                if (getView() != null) {
                    getView().onControlsVisibilityChanged(contentVisible);
                }
            }
        });
        return view;
    }

    private void initAnimations() {
        contentEnterAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.biz_quote_translate_bottom_from_bottom_to_top);
        contentExitAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.biz_quote_translate_bottom_from_top_to_bottom);
        headerExitAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.biz_quote_translate_header_from_bottom_to_top);
        headerEnterAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.biz_quote_translate_header_from_top_to_bottom);
    }

    private void setupFullscreen() {
        //隐藏状态栏
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the window's content lay out under the system bars.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (hasNavigationBar(getActivity().getWindowManager())) {
            // When a navigation bar is present, the translucent flag lets pages draw behind it.
            // The indicator's bottom padding becomes the bar's height so it stays above the bar,
            // and a black mask is added over the bar area.
            int paddingLeft = indicatorWrapper.getPaddingLeft();
            int paddingTop = indicatorWrapper.getPaddingTop();
            int paddingRight = indicatorWrapper.getPaddingRight();
            int paddingBottom = StatusBarUtil.getNavigationBarHeight(getActivity());
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            indicatorWrapper.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            addNavigationBarMask();
        }
        // A blank view of status-bar height pinned to the top of the decor view; showControls and
        // hideControls switch it together with the header.
        topSpacer = new View(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()));
        params.gravity = Gravity.TOP;
        topSpacer.setLayoutParams(params);
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(topSpacer);
    }

    private boolean hasNavigationBar(WindowManager windowManager) {
        boolean hasNavigationBar = false;
        // getRealMetrics needs API 17, so older devices fall back to checking for hardware keys.
        if (Build.VERSION.SDK_INT >= 17) {
            // a navigation bar makes the usable display smaller than the real one
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics before = new DisplayMetrics();
            display.getRealMetrics(before);
            int beforeWidth = before.heightPixels;
            int beforeHeight = before.widthPixels;
            DisplayMetrics after = new DisplayMetrics();
            display.getMetrics(after);
            int afterWidth = after.heightPixels;
            int afterHeight = after.widthPixels;
            // Both dimensions are compared, so a smaller usable size in either direction counts as
            // a bar.
            hasNavigationBar = (beforeHeight - afterHeight) > 0 || (beforeWidth - afterWidth) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Before API 17, a permanent menu key or a hardware back key is taken to mean there is
            // no on-screen bar.
            hasNavigationBar = hasMenuKey || hasBackKey ? false : true;
        }
        return hasNavigationBar;
    }

    private void addNavigationBarMask() {
        View navigationBarMask = new View(getActivity());
        // The mask is as tall as the navigation bar and sits at the bottom of the decor view,
        // behind the translucent bar.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getNavigationBarHeight(getActivity()));
        params.gravity = Gravity.BOTTOM;
        navigationBarMask.setLayoutParams(params);
        navigationBarMask.setBackgroundColor(Color.BLACK);
        ((ViewGroup)getActivity().getWindow().getDecorView()).addView(navigationBarMask);
    }

    private void bindQuoteView(View view, final Quote quote) {
        final ImageView image = (ImageView)view.findViewById(R.id.image);
        TextView date = (TextView)view.findViewById(R.id.date);
        TextView cn = (TextView)view.findViewById(R.id.cn);
        TextView en = (TextView)view.findViewById(R.id.en);
        TextView author = (TextView)view.findViewById(R.id.author);
        // A null quote blanks every field, as when onPageChanged passes a day that is not cached
        // yet.
        if (quote == null) {
            image.setImageDrawable(null);
            date.setText("");
            cn.setText("");
            en.setText("");
            author.setText("");
        } else {
            Date original = null;
            try {
                // If parsing fails, only the date text stays empty; the image and texts still
                // bind.
                original = dateFormat.parse(quote.assignDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (original != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(original);
                // getDate gives the day of month and Calendar.MONTH indexes monthNames. For
                // example, 2016-10-05 builds "05 ", then "Oct.", then " 2016".
                date.setText(new SpanBuilder("")
                        .appendText(String.format(Locale.US, "%02d ", original.getDate()))
                        .setTextSize(135)
                        .appendText(monthNames[calendar.get(Calendar.MONTH)])
                        .appendText(String.format(" %s", calendar.get(Calendar.YEAR)))
                        .build());
            } else {
                date.setText("");
            }
            // Loads the first original image URL as a bitmap and asks for ARGB_8888 decoding, so
            // that list must not be empty.
            Glide.with(getActivity())
                    .load(quote.originImgUrls.get(0))
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(image);
            cn.setText(quote.content);
            en.setText(quote.translation);
            author.setText(String.format("— %s", quote.author));
        }
    }

    @Override
    public void showControls() {
        for (int i=0; i<viewPager.getChildCount(); ++i) {
            // Pages other than the current one show their bottom panel at once; the current page's
            // panel and the header animate in instead.
            if (!StringUtils.equals(currentDate, (String)viewPager.getChildAt(i).getTag())) {
                viewPager.getChildAt(i).findViewById(R.id.container_bottom).setVisibility(View.VISIBLE);
            }
        }
        topSpacer.setVisibility(View.VISIBLE);
        header.setVisibility(View.VISIBLE);
        showHeader();
        showContentBottom();
        // Clearing FLAG_FULLSCREEN brings the status bar back while the controls are shown.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void hideControls() {
        for (int i=0; i<viewPager.getChildCount(); ++i) {
            // Pages other than the current one hide their bottom panel at once; the current page's
            // panel animates out.
            if (!StringUtils.equals(currentDate, (String)viewPager.getChildAt(i).getTag())) {
                viewPager.getChildAt(i).findViewById(R.id.container_bottom).setVisibility(View.GONE);
            }
        }
        hideHeader();
        hideContentBottom();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topSpacer.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
    }

    @Override
    public void showLockScreenSetting(boolean enabled) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.biz_quote_layout_dialog_lock_screen_setting, null);
        final SwitchCompat switchView = (SwitchCompat)dialogView.findViewById(R.id.lock_screen_setting_switch);
        switchView.setChecked(enabled);
        // Every toggle goes to the presenter at once. The positive button sends the switch's final
        // state once more, then dismisses the dialog.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (getView() != null) {
                    getView().onLockScreenSettingChanged(isChecked);
                }
            }
        });
        DialogBuilder.from(getActivity())
            .setView(dialogView)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getView() != null) {
                        getView().onLockScreenSettingChanged(switchView.isChecked());
                    }
                    dialog.dismiss();
                }
            })
            .create()
            .show();
    }

    private void showHeader() {
        header.startAnimation(headerEnterAnim);
        header.setVisibility(View.VISIBLE);
    }

    private void hideHeader() {
        // The header stays visible while the exit animation plays. At its end the window goes
        // fullscreen and the header and topSpacer are set GONE. Setting the listener replaces any
        // earlier listener on this shared animation.
        headerExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                topSpacer.setVisibility(View.GONE);
                header.clearAnimation();
                header.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        header.startAnimation(headerExitAnim);
        header.setVisibility(View.VISIBLE);
    }

    private void showContentBottom() {
        for (int i=0; i<viewPager.getChildCount(); ++i) {
            final View view = viewPager.getChildAt(i);
            // Only the page tagged with currentDate plays the enter animation.
            if (StringUtils.equals(currentDate, (String)view.getTag())) {
                final View bottomView = viewPager.getChildAt(i).findViewById(R.id.container_bottom);
                contentEnterAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomView.startAnimation(contentEnterAnim);
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideContentBottom() {
        for (int i=0; i<viewPager.getChildCount(); ++i) {
            final View view = viewPager.getChildAt(i);
            if (StringUtils.equals(currentDate, (String)view.getTag())) {
                final View bottomView = viewPager.getChildAt(i).findViewById(R.id.container_bottom);
                // The panel stays visible while the exit animation plays and is set GONE only in
                // onAnimationEnd, after clearAnimation.
                contentExitAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomView.clearAnimation();
                        bottomView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomView.startAnimation(contentExitAnim);
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each page view is also its own key. instantiateItem returns the view, so isViewFromObject
     * compares by identity and destroyItem removes that same view.
     */
    private class QuotePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String date = "";
            // Without a listener the page is tagged with an empty string and no quote load starts.
            if (QuoteViewImpl.this.getView() != null) {
                date = QuoteViewImpl.this.getView().getDateForPage(position);
            }
            View view = createQuoteView();
            view.setTag(date);

            // New pages follow the current contentVisible state so they match the pages already
            // shown.
            view.findViewById(R.id.container_bottom).setVisibility(contentVisible ? View.VISIBLE : View.GONE);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    @Override
    protected int getIndicatorLayoutId() {
        // Gives the indicator wrapper's view id to the base class.
        return R.id.indicator_wrapper;
    }
}
