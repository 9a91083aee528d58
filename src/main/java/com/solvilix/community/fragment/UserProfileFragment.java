/*
 * Shows a user's profile: nickname and round avatar from the arguments, a blurred and tinted copy
 * of the avatar as background, points and sun/moon/star levels fetched from the server, and a
 * UserSpaceFragment child for the rest. When the viewed user is the signed-in user, tapping the
 * avatar opens a picture picker. The picked bitmap is written to a temp file and uploaded, and on
 * success both avatar views and the cached avatar are updated and the activity result is set. The
 * blur runs in a pre-draw listener registered once the image has loaded, so it works on the pixels
 * the view has actually drawn.
 */
package com.solvilix.community.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.solvilix.account.UserCache;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.activity.MyProfileActivity;
import com.solvilix.community.activity.PictureListActivity;
import com.solvilix.community.model.Points;
import com.solvilix.community.utils.FastBlur;
import com.solvilix.community.utils.ImageUtils;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.util.Misc;
import com.solvilix.widget.RoundImageView;

import java.io.File;

public class UserProfileFragment extends BaseFragment<CommunityClient> {

    private RoundImageView mAvatarImage;

    private TextView mTextViewNickName;
    private TextView mTextViewPoint;
    private TextView mTextViewSun;
    private TextView mTextViewMoon;
    private TextView mTextViewStar;
    /**
     * Copied from the arguments in onCreateView; avatarUrl is replaced by the server's value after
     * an upload.
     */
    private String avatarUrl;
    private String nikeName;
    private String username;
    private long userId;

    private SmartImageView mSmartImageAvatar;

    /**
     * Matches the picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CHANGE_AVATAR = 32;
    /**
     * When the avatar equals this constant the background gets a plain colour and no blur.
     */
    private static final String DEFAULT_AVATAR_URL = "http://static.example/static/img/avatar.png";

    /**
     * Each key written here is read back in onCreateView.
     */
    public static UserProfileFragment newInstance(String avatarurl, String nikename,
                                                  String username, long userId) {

        UserProfileFragment instance = new UserProfileFragment();

        Bundle b = new Bundle();
        b.putString("avatarurl", avatarurl);
        b.putString("nikename", nikename);
        b.putString("username", username);
        b.putLong("userid", userId);

        instance.setArguments(b);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        avatarUrl = getArguments().getString("avatarurl");
        nikeName = getArguments().getString("nikename");
        username = getArguments().getString("username");
        userId = getArguments().getLong("userid");

        View rootView = inflater.inflate(R.layout.community_fragment_userprofile, container, false);

        mAvatarImage = (RoundImageView) rootView.findViewById(R.id.avatar);
        mTextViewPoint = (TextView) rootView.findViewById(R.id.textview_points);
        mTextViewSun = (TextView) rootView.findViewById(R.id.textview_sun);
        mTextViewMoon = (TextView) rootView.findViewById(R.id.textview_moon);
        mTextViewStar = (TextView) rootView.findViewById(R.id.textview_star);
        mTextViewNickName = (TextView) rootView.findViewById(R.id.textview_nike_name);

        mTextViewNickName.setText(nikeName);
        mAvatarImage.setImageUrl(avatarUrl);

        mSmartImageAvatar = (SmartImageView) rootView.findViewById(R.id.img_background);

        // Blurring waits for the image load to finish and then for the next pre-draw, because it
        // reads the view's drawing cache.
        if (!DEFAULT_AVATAR_URL.equals(avatarUrl)) {
            mSmartImageAvatar.setImageUrl(avatarUrl, new SmartImageTask.OnCompleteListener() {
                @Override
                public void onComplete() {
                    ViewTreeObserver vtb = mSmartImageAvatar.getViewTreeObserver();
                    vtb.addOnPreDrawListener(onPreDrawListener);
                }
            });
        } else {
            mSmartImageAvatar.setBackgroundColor(getResources().getColor(R.color.common_green));
        }

        renderUserProfile();
        return rootView;
    }

    /**
     * The listener removes itself first, so it runs once per registration. The old colour filter
     * is cleared before the cache is built so a previous tint is not baked into the new source.
     * Returning false cancels the current draw; setImageBitmap then triggers a redraw with the
     * blurred bitmap.
     */
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {

            mSmartImageAvatar.getViewTreeObserver().removeOnPreDrawListener(this);
            mSmartImageAvatar.clearColorFilter();
            mSmartImageAvatar.buildDrawingCache();

            Bitmap bitmap = mSmartImageAvatar.getDrawingCache();
            blur(bitmap, mSmartImageAvatar);
            return false;
        }
    };


    /**
     * Draws the view's bitmap into a copy shrunk by 8, e.g. a 720x400 view gives 90x50, brightens
     * it, blurs it with radius 5 and sets it as the image. A multiply tint then darkens it, and
     * the view is held at 85% opacity.
     */
    private void blur(Bitmap bkg, ImageView view) {

        float scaleFactor = 8;
        float radius = 5;

        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor)
                , Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        // Translate then scale maps each source pixel (x, y) to (x/8 - left/8, y/8 - top/8) in the
        // small bitmap.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        /*
         * R' = a1*R + a2*G + a3*B + a4*A + a5
         * G' = b1*R + b2*G + b3*B + b4*A + b5
         * B' = c1*R + c2*G + c3*B + c4*A + c5
         * A' = d1*R + d2*G + d3*B + d4*A + d5
         */

        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setSaturation(1);
        int brightness = 20;
        // This array replaces the whole matrix: each of R, G and B gains 20 and alpha is
        // unchanged, so (100, 120, 80) becomes (120, 140, 100), with results clamped at 255.
        cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0,
                brightness, 0, 0, 0, 1, 0});

        Paint paint = new Paint();
        // Bitmap filtering smooths the 8x downscale before the blur.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));

        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setImageBitmap(overlay);


        // Multiply scales each channel by c/255, e.g. red by 102/255 = 0.4, so a red value of 120
        // becomes 48.
        view.setColorFilter(Color.rgb(102, 110, 100), PorterDuff.Mode.MULTIPLY);
        AlphaAnimation animation = new AlphaAnimation(0.85f, 0.85f);// 开始和结束时候的透明度
        animation.setDuration(0);// 设置动画显示时间
        // With zero duration and fill-after, the animation just holds the view at 0.85 opacity.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 如果是用户自己的云社区主页
        if (UserCache.userId(getActivity()) == userId) {
            // The avatar is only tappable on the signed-in user's own profile.
            mAvatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = PictureListActivity.createIntent(getActivity(), 1);
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_AVATAR);
                }
            });
        }
        // Only success is handled; the text views are filled only while attached and when a model
        // came back.
        mClient.points(getActivity(), userId, new ModelResponseHandler<Points>(Points.class) {
            @Override
            public void onSuccess(int status, Points model) {
                if (isAttached() && model != null) {
                    mTextViewPoint.setText(model.points);
                    mTextViewSun.setText(model.levels.sun);
                    mTextViewMoon.setText(model.levels.moon);
                    mTextViewStar.setText(model.levels.star);

                }
            }
        });
    }

    /**
     * Called from onCreateView, so the user-space child is added with a normal commit before any
     * state has been saved.
     */
    private void renderUserProfile() {
        UserSpaceFragment userSpaceFragment = UserSpaceFragment.newInstance(userId, username);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.user_space, userSpaceFragment);
        ft.commit();
    }


    /**
     * A null or missing file sends nothing; otherwise a progress dialog is shown and the file is
     * uploaded.
     */
    private void changeMyAvatar(File file) {
        if (file != null && file.exists()) {
            showProgressDialog();
            mClient.changeAvatar(getActivity(), file, new DataResponseHandler() {
                @Override
                public void onSuccess(int status, JsonElement element) {
                    if (isAttached()) {
                        // The new avatar URL comes from the response's "avatar" field and is
                        // stored in the field, the user cache and both image views.
                        avatarUrl = element.getAsJsonObject().get("avatar").getAsString();
                        UserCache.updateAvatar(getActivity(), avatarUrl);
                        mAvatarImage.setImageUrl(avatarUrl);

                        // Reloading the background re-registers the pre-draw listener, so the new
                        // avatar is blurred the same way.
                        mSmartImageAvatar.setImageUrl(avatarUrl, new SmartImageTask.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                ViewTreeObserver vtb = mSmartImageAvatar.getViewTreeObserver();
                                vtb.addOnPreDrawListener(onPreDrawListener);
                            }
                        });

                        // Signals the hosting activity, through its result, that the avatar
                        // changed.
                        getActivity().setResult(MyProfileActivity.AVATAR_CHANGED);
                        dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                    if (!handleCommonException(exception)) {
                        // Status 1 or 401 shows the server's own message; any other unhandled
                        // failure shows the generic change-avatar failure text.
                        if (exception.getStatusCode() == 1 || exception.getStatusCode() == 401) {
                            showToast(exception.getMessage());
                        } else {
                            showToast(R.string.change_avatar_fail);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only for this fragment's request code when the picker reports a selected
        // picture; the bitmap is expected under the "image" extra.
        if (requestCode == REQUEST_CODE_CHANGE_AVATAR &&
                resultCode == PictureListActivity.RESULT_PICTURE_SELECTED) {
            Bitmap avatarBmp = (Bitmap) data.getParcelableExtra("image");
            if (avatarBmp != null) {
                // The bitmap is compressed into a temp file, and that file is what changeMyAvatar
                // uploads.
                File avatarFile = ImageUtils.getImageTmpFile(getActivity());
                Misc.compressImageAndWriteToFile(avatarBmp,
                        avatarFile, 500);
                changeMyAvatar(avatarFile);
            }
        }
    }
}
