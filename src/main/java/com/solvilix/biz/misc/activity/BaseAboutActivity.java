/*
 * Builds an About screen whose logo, name and slogan come from the subclass hooks, and whose
 * version label comes from the package's versionName. It turns two fixed character ranges of the
 * agreement string into green clickable links that open the agreement and privacy pages in
 * SolvilixWebPageActivity. It then appends one row per listed library to a container, and each
 * row's URL text opens that URL. addLibrary uses libraryContainer, which onCreate assigns, so a
 * subclass may call addLibrary only after super.onCreate has run.
 */
package com.solvilix.biz.misc.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;

/**
 * Subclasses supply the logo resource (getLogoResId), the name (getAppName) and the slogan
 * (getSlogan). These are read once in onCreate.
 */
public abstract class BaseAboutActivity extends SnapshotFeedbackActivity {

    /**
     * Assigned in onCreate before the first addLibrary call; addLibrary calls addView on it
     * without a null check.
     */
    private LinearLayout libraryContainer;

    /**
     * Opened by the ClickableSpan over characters 0–4 of the agreement text; privacyUrl below is
     * opened by the span over 5–9.
     */
    private final String agreementUrl = "https://www.app.example/help/about/agreement/";
    private final String privacyUrl = "https://www.app.example/help/about/privacy/";


    protected abstract int getLogoResId();

    protected abstract String getAppName();

    protected abstract String getSlogan();


    /**
     * Logo, name, slogan and version are each null-checked, so a layout without one of those views
     * still loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_layout_about_solvilix);
        ImageView logo = (ImageView) findViewById(R.id.biz_about_logo);
        TextView name = (TextView) findViewById(R.id.biz_about_name);
        TextView slogan = (TextView) findViewById(R.id.biz_about_slogan);
        TextView version = (TextView) findViewById(R.id.biz_about_version);

        if (logo != null) {
            logo.setImageResource(getLogoResId());
        }

        if (slogan != null) {
            slogan.setText(getSlogan());
        }

        if (name != null) {
            name.setText(getAppName());
        }

        try {
            // Flags 0 asks only for basic package data. If NameNotFoundException is thrown it is
            // just printed, and the version view keeps its layout text; a versionName of "2.3.1"
            // would show as "V 2.3.1".
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (version != null) {
                version.setText("V " + packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        libraryContainer = (LinearLayout) findViewById(R.id.biz_about_container_license);
        TextView agreement = (TextView) findViewById(R.id.biz_about_agreement);
        String agreementStr = getResources().getString(R.string.biz_text_about_agreement);

        SpannableString spannableString = new SpannableString(agreementStr);
        // The spans use fixed offsets [0,4) and [5,9), so the agreement string resource must be at
        // least 9 characters long or setSpan throws IndexOutOfBoundsException; character 4 belongs
        // to neither link.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_3a8_green)),
                0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_3a8_green)),
                5, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The click span covers the same range as the first colour span, so the green text is
        // exactly the tappable text.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = SolvilixWebPageActivity.createIntent(BaseAboutActivity.this, agreementUrl);
                startActivity(intent);
            }
        }, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = SolvilixWebPageActivity.createIntent(BaseAboutActivity.this, privacyUrl);
                startActivity(intent);
            }
        }, 5, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (agreement != null) {
            agreement.setText(spannableString);
            // Without LinkMovementMethod, taps on the text never reach the ClickableSpan onClick
            // methods and the links do nothing.
            agreement.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // 添加使用的第三方库
        addLibrary("rxjava", "https://github.com/ReactiveX/RxJava");
        // Each call inflates and appends one row, so rows appear in the order of these calls.
        addLibrary("retrofit", "https://github.com/square/retrofit");
        addLibrary("rxlifecycle", "https://github.com/trello/RxLifecycle");
        addLibrary("glide", "https://github.com/bumptech/glide");
        addLibrary("butterknife", "https://github.com/JakeWharton/butterknife");
        addLibrary("gson", "https://github.com/google/gson");
        addLibrary("eventbus", "https://github.com/greenrobot/EventBus");
        addLibrary("tinker", "https://github.com/Tencent/tinker");
    }

    /**
     * Inflating with a null parent means the item root's layout_ attributes are not applied, and
     * addView gives the row the container's default layout params.
     */
    protected void addLibrary(String libraryName, final String url) {

        View itemView = getLayoutInflater().inflate(R.layout.biz_item_about_library, null);

        ((TextView) itemView.findViewById(R.id.biz_about_item_library_name)).setText(libraryName);
        TextView urlView = (TextView) itemView.findViewById(R.id.biz_about_item_library_url);

        urlView.setText(url);
        // Only the URL text is clickable; the final url parameter is captured so each row opens
        // its own address.
        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SolvilixWebPageActivity.createIntent(BaseAboutActivity.this, url);
                startActivity(intent);
            }
        });
        libraryContainer.addView(itemView);
    }
}
