/*
 * Shows the note the user checked in with, one randomly chosen recommended app, and buttons to
 * share the check-in to five social services. The hosting activity must implement FragmentHolder,
 * which supplies the note, the check-in id and app launching. onCreateView binds the views and
 * then calls the base class render. isRenderable requires a holder with a non-null note.
 * renderInternal fills in the note, shows a progress dialog and loads the recommended apps; its
 * success callback calls renderApp, which picks one app and shows it. All share clicks go through
 * one listener that dispatches on view id.
 */
package com.solvilix.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.loopj.android.image.SmartImageView;
import com.solvilix.Config;
import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.app.RecommendedAppHandler;
import com.solvilix.app.SBComm;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.HttpClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.model.App;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;
import com.solvilix.util.Misc;

import java.util.List;
import java.util.Random;

public class CheckedFragment extends BaseFragment<APIClient> {

    /**
     * Contract the hosting activity must satisfy; onAttach casts the activity to it.
     */
    public interface FragmentHolder {

        String getUserNote();

        long getCheckinId();

        void startApp(App app);
    }

    /**
     * Set in onAttach; the share handlers and the recommendation click use it without a null
     * check.
     */
    private FragmentHolder mHolder;

    private TextView mUserNote;

    /**
     * Carries the chosen App in its tag: renderApp sets the tag and the click listener reads it.
     */
    private View mRecommendedView;
    private SmartImageView mAppIcon;
    private TextView mAppTitle;
    private TextView mAppDescription;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHolder = (FragmentHolder)activity;
        }
        catch (ClassCastException e) {
            // Rethrows with a message naming the activity, so a host that lacks FragmentHolder
            // fails at attach time instead of at first use.
            throw new ClassCastException(activity.toString() + " must implement FragmentHolder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_fragment_checked, container, false);

        mUserNote = (TextView)v.findViewById(R.id.user_note);

        mRecommendedView = v.findViewById(R.id.recommended_view);
        mRecommendedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag stays null until renderApp picks an app, so a click before that, or
                // after a failed load, passes null to startApp.
                mHolder.startApp((App)mRecommendedView.getTag());
            }
        });

        mAppIcon = (SmartImageView)v.findViewById(R.id.icon);
        mAppTitle = (TextView)v.findViewById(R.id.title);
        mAppDescription = (TextView)v.findViewById(R.id.description);

        // All five share buttons use the same listener, which tells them apart by view id.
        v.findViewById(R.id.share_to_douban).setOnClickListener(mShareBtnClick);
        v.findViewById(R.id.share_to_weixin).setOnClickListener(mShareBtnClick);
        v.findViewById(R.id.share_to_renren).setOnClickListener(mShareBtnClick);
        v.findViewById(R.id.share_to_tqq).setOnClickListener(mShareBtnClick);
        v.findViewById(R.id.share_to_weibo).setOnClickListener(mShareBtnClick);

        // The views are bound before render because renderInternal writes to mUserNote.
        render(v);

        return v;
    }

    @Override
    protected boolean isRenderable() {
        // Rendering is held back until the holder exists and has a note to show.
        return mHolder != null && mHolder.getUserNote() != null;
    }

    @Override
    protected void renderInternal() {
        Misc.forceHideSoftKeyboard(getActivity(), mUserNote);

        mUserNote.setText(mHolder.getUserNote());

        // Stays up until the recommended apps load, or fail to.
        showProgressDialog();

        // super.onSuccess runs before renderApp, which then reads the apps through
        // RecommendedAppHandler.loadRecommendedApps. On failure only the dialog is dismissed, so
        // the recommendation view keeps its empty state.
        RecommendedAppHandler<APIClient> mAppHandler =
                new RecommendedAppHandler<APIClient>((SolvilixActivity)this.getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, JsonElement contents) {
                        super.onSuccess(statusCode, contents);

                        dismissProgressDialog();

                        renderApp();
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement response) {
                        dismissProgressDialog();
                    }
                };

        mAppHandler.load();
    }

    private void renderApp() {
        // The load callback can arrive after the fragment has detached, when getActivity returns
        // null; returning here avoids using a missing activity.
        if (getActivity() == null) {
            return;
        }
        List<App> apps = SBComm.solvilixApps(
                RecommendedAppHandler.loadRecommendedApps(getActivity()));
        // Don't recommend the app that is currently running
        for (int i = 0; i < apps.size(); i++) {
            // Each app identifier is compared with this package name. Only the first match is
            // removed, and the break stops the loop before the index shift from remove can matter.
            if (apps.get(i).identifier.equals(getActivity().getPackageName())) {
                apps.remove(i);
                break;
            }
        }
        // Uniform random pick; an empty list leaves the recommendation unset.
        if (apps.isEmpty()) {
            return;
        }
        // A new Random is created on each call. nextInt(size) returns 0 to size-1, so with 3 apps
        // left the index is 0, 1 or 2.
        App app = apps.get(new Random().nextInt(apps.size()));
        mRecommendedView.setTag(app);
        // The image path is resolved to an absolute URL against the given base before the image
        // loads.
        mAppIcon.setImageUrl(HttpClient.getAbsoluteUrl(app.imageUrl, "http://www.vocab.example/"));
        mAppTitle.setText(app.title);
        mAppDescription.setText(app.description);
    }

    private View.OnClickListener mShareBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids not matched below fall through and do nothing.
            int id = v.getId();
            if (id == R.id.share_to_douban) {
                shareToDouban();
            }
            else if (id == R.id.share_to_weixin) {
                shareToWeixin();
            }
            else if (id == R.id.share_to_renren) {
                shareToRenren();
            }
            else if (id == R.id.share_to_weibo) {
                shareToWeibo();
            }
            else if (id == R.id.share_to_tqq) {
                shareToTqq();
            }
        }
    };

    protected void shareToWeibo() {
        // Weibo, Renren, Tqq and Douban all share through SocialService with the holder's check-in
        // id; only Weixin takes its own path.
        SocialService.shareCheckinTo(getBaseActivity(), SocialService.Service.WEIBO, mHolder.getCheckinId());
    };

    protected void shareToWeixin() {
        // The registration result is only logged; sharing goes ahead even when registration
        // returns false.
        boolean result = WeixinSharing.registerWeixin(getActivity(), Config.WEIXIN_APP_ID);
        if (result) {
            d("register weixin success");
        }
        else {
            d("register weixin fail");
        }
        WeixinSharing wx = WeixinSharing.getInstance();
        wx.shareCheckinUnblock(mHolder.getCheckinId());
    };

    protected void shareToRenren() {
        SocialService.shareCheckinTo(getBaseActivity(), SocialService.Service.RENREN, mHolder.getCheckinId());
    };

    protected void shareToTqq() {
        SocialService.shareCheckinTo(getBaseActivity(), SocialService.Service.TQQ, mHolder.getCheckinId());
    };

    protected void shareToDouban() {
        SocialService.shareCheckinTo(getBaseActivity(), SocialService.Service.DOUBAN, mHolder.getCheckinId());
    };
}
