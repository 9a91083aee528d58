/*
 * Shows a user's profile space: awards for everyone, plus team, check-in days and a send-message
 * button when the viewed user is not the logged-in one. onCreateView compares the cached user's id
 * with the "userid" argument and picks one of two layouts, binding only the views that layout
 * uses. onActivityCreated then starts the requests. Each response handler fills views and reveals
 * their container and divider line only after data arrives. Clicks on the team and check-in rows
 * go to the host activity through onGoActivityListener, which onAttach requires.
 */
package com.solvilix.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.R;
import com.solvilix.community.activity.NewSMSActivity;
import com.solvilix.community.model.Award;
import com.solvilix.community.model.Team;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.User;
import com.solvilix.util.Misc;
import com.solvilix.widget.RoundImageView;

import java.util.List;

public class UserSpaceFragment extends BaseFragment<APIClient> {

    /**
     * Awards are broken into a new row at every index that is a multiple of this value; the plain
     * layout also divides the row width by this value plus one.
     */
    private static final int LINE_IMAGE_MAX = 4; /* 横行图片个数上限 */
    private long userId;
    private String username;

    private RoundImageView mTeamAvatar;                 /* 小组头像 */
    private TextView mTeamName;                         /* 小组名称 */
    private TextView mTextViewCheckinDays;              /* 签到天数 */
    private LinearLayout mCheckinContainer;
    private LinearLayout mTeamContainer;
    private LinearLayout mAwardContainer;
    private LinearLayout mAwardImgContainer;

    private ImageView mImageLineTeam;
    private ImageView mImageLineAward;
    private ImageView mImageLineCheckin;

    private Button mBtnSend;

    private User mUser;

    View rootView;

    private onGoActivityListener mListener;
    /**
     * Set in onCreateView and read again by onActivityCreated and renderAward, so it decides both
     * the layout and which requests and award style are used.
     */
    private boolean isCurrentUser = false;
    /**
     * Stays 0 until renderTeam succeeds; the team row is only made visible after it is set, so a
     * click normally passes a real id.
     */
    private long mTeamID;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (onGoActivityListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onGoCheckinListListener");
        }
    }

    /**
     * The two argument keys written here are the ones onCreateView reads back.
     */
    public static UserSpaceFragment newInstance(long userid, String username) {
        UserSpaceFragment instance = new UserSpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userid", userid);
        bundle.putString("username", username);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        userId = getArguments().getLong("userid");
        username = getArguments().getString("username");
        //获取当前用户状态
        mUser = UserCache.user(getActivity());
        // Viewing oneself selects the simpler my-space layout; any other id selects the full
        // user-space layout.
        isCurrentUser = mUser.userId == userId;

        // Team, check-in, divider and send-button fields are bound only in this branch and stay
        // null for the my-space layout, which is why onActivityCreated calls the methods that use
        // them only for other users.
        if (!isCurrentUser) {
            //不是当前用户
            rootView = inflater.inflate(R.layout.community_fragment_userspace, container, false);

            mTeamAvatar = (RoundImageView) rootView.findViewById(R.id.team_avatar);
            mTeamName = (TextView) rootView.findViewById(R.id.textview_team_name);
            mTeamContainer = (LinearLayout) rootView.findViewById(R.id.container_team);
            // Hidden until renderTeam succeeds and calls showTeamContainer(true).
            mTeamContainer.setVisibility(View.GONE);
            mTeamContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onGoMyGroup(mTeamID);
                }
            });
            mImageLineTeam = (ImageView) rootView.findViewById(R.id.line_team);

            mAwardContainer = (LinearLayout) rootView.findViewById(R.id.container_award);
            mImageLineAward = (ImageView) rootView.findViewById(R.id.line_award);
            mImageLineCheckin = (ImageView) rootView.findViewById(R.id.line_checkin);
            /*禁用硬件加速*/
            Misc.disableHardwareAcceleration(mImageLineTeam);
            Misc.disableHardwareAcceleration(mImageLineAward);
            Misc.disableHardwareAcceleration(mImageLineCheckin);

            mCheckinContainer = (LinearLayout) rootView.findViewById(R.id.container_checkin);
            // Hidden until renderCheckinDays gets a response; without one it stays hidden.
            mCheckinContainer.setVisibility(View.GONE);
            mCheckinContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onGoCheckinList();
                    }
                }
            });
            mAwardImgContainer = (LinearLayout) rootView.findViewById(R.id.award_container);
            mTextViewCheckinDays = (TextView) rootView.findViewById(R.id.textview_checkin_days);

            mBtnSend = (Button) rootView.findViewById(R.id.btn_send_to_me);
        } else {
            rootView = inflater.inflate(R.layout.community_fragment_my_space, container, false);
            // In this layout mAwardContainer is bound to award_container, the id the other layout
            // uses for mAwardImgContainer, so showAwardImageBig adds its rows directly into it.
            mAwardContainer = (LinearLayout) rootView.findViewById(R.id.award_container);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The award request runs for both layouts; the send button, check-in and team requests
        // need views bound only in the other-user layout.
        renderAward();
        //发起渲染请求

        if (!isCurrentUser) {
            mBtnSend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new message addressed to the viewed user's username argument.
                    startActivity(
                            NewSMSActivity.createIntent(getActivity(), username));
                }
            });
            renderCheckinDays();
            renderTeam();
        }
    }

    /* 请求用户所在小组 */
    public void renderTeam() {
        mClient.userTeam(getActivity(), userId,
                new ModelResponseHandler<Team>(Team.class) {
                    @Override
                    public void onSuccess(int status, Team team) {
                        // The response can arrive after the fragment is detached; the guard keeps
                        // the handler from filling views of a fragment no longer attached.
                        if (isAttached()) {
                            mTeamAvatar.setImageUrl(team.team.emblemUrl);
                            mTeamName.setText(team.team.name);
                            mTeamID = team.team.id;
                            showTeamContainer(true);
                        }
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                        showTeamContainer(false);
                    }
                });
    }

    /* 请求签到天数 */
    public void renderCheckinDays() {
        mClient.userCheckinDays(getActivity(), userId,
                new DataResponseHandler() {
                    @Override
                    public void onSuccess(int status, JsonElement data) {
                        if (isAttached()) {
                            // The response is expected to be an array whose first object carries
                            // num_checkin_days; an empty array shows "0" rather than hiding the
                            // row.
                            JsonArray checkindaysArray = data.getAsJsonArray();
                            if (checkindaysArray != null && checkindaysArray.size() > 0) {
                                int checkindays = checkindaysArray.get(0).getAsJsonObject()
                                        .get("num_checkin_days").getAsInt();
                                mTextViewCheckinDays.setText(Integer.toString(checkindays));
                            } else {
                                mTextViewCheckinDays.setText("0");
                            }
                            // The check-in row and its divider appear only after a successful
                            // response, for either branch above.
                            mCheckinContainer.setVisibility(View.VISIBLE);
                            mImageLineCheckin.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    /* 请求用户勋章 */
    public void renderAward() {
        mClient.award(getActivity(), userId,
                new ModelResponseHandler<Award>(Award.class) {
                    @Override
                    public void onSuccess(int status, List<Award> list) {
                        if (isAttached()) {
                            // An empty list hides the award area; otherwise the current user gets
                            // titled large items and others get plain images.
                            if (list.size() == 0) {
                                showAwardContainer(false);
                            } else {
                                if (isCurrentUser)
                                    showAwardImageBig(list);
                                else
                                    showAwardImageNormal(list);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                        showAwardContainer(false);
                    }
                }
        );
    }

    /* 按行显示勋章图片，每行最多 LINE_IMAGE_MAX 个 */
    public void showAwardImageNormal(List<Award> list) {
        // Example: a 500px-wide container gives 500 / (4 + 1) = 100px per image, so a full row of
        // four images takes 400px plus their right margins.
        int awardImgWidth = mAwardImgContainer.getWidth();
        int lineImgWidth = awardImgWidth / (LINE_IMAGE_MAX + 1);
        // When the fragment is not added, resources are not read and fixed pixel values 6 and 10
        // are used instead.
        int sapce = isAdded() ? getResources().getDimensionPixelSize(R.dimen.padding3) : 6;
        int rightMargin = isAdded() ? getResources().getDimensionPixelSize(R.dimen.margin5) : 10;
        LinearLayout mAvatarLineLayout = null;
        // One LayoutParams instance is shared by every image, so all award images get the same
        // size and margin.
        LinearLayout.LayoutParams mAvatarLineLayoutParams = new LinearLayout.LayoutParams(lineImgWidth, lineImgWidth);
        mAvatarLineLayoutParams.rightMargin = rightMargin;
        for (int i = 0; i < list.size(); i++) {
            RoundImageView riv = new RoundImageView(getActivity());
            riv.setImageUrl(list.get(i).img);
            // Because i starts at 0, a row exists before the first addView; for example 6 awards
            // give one row of 4 and one of 2.
            if (i % LINE_IMAGE_MAX == 0) {
                mAvatarLineLayout = new LinearLayout(getActivity());
                mAvatarLineLayout.setOrientation(LinearLayout.HORIZONTAL);
                mAvatarLineLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mAvatarLineLayout.setPadding(0, sapce, sapce, sapce);
                mAwardImgContainer.addView(mAvatarLineLayout);
            }
            riv.setLayoutParams(mAvatarLineLayoutParams);
            // Runs once per image; repeated calls only set the container visible again.
            showAwardContainer(true);
            mAvatarLineLayout.addView(riv);
        }
    }

    /* 按行显示带标题的勋章，每行 LINE_IMAGE_MAX 个 */
    public void showAwardImageBig(List<Award> list) {
        // Example: a 480px container gives 480 / 4 = 120px columns, each holding one
        // image-plus-title item.
        int awardImgWidth = mAwardContainer.getWidth();
        int lineImgWidth = awardImgWidth / LINE_IMAGE_MAX;
        int sapce = isAdded() ? getResources().getDimensionPixelSize(R.dimen.padding3) : 6;
        LinearLayout awardLineLayout = null;
        for (int i = 0; i < list.size(); i++) {
            if (i % LINE_IMAGE_MAX == 0) {
                awardLineLayout = new LinearLayout(getActivity());
                awardLineLayout.setOrientation(LinearLayout.HORIZONTAL);
                awardLineLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Unlike the plain layout, rows here get no right padding, since the columns
                // already split the full width.
                awardLineLayout.setPadding(0, sapce, 0, sapce);
                mAwardContainer.addView(awardLineLayout);
            }
            LinearLayout imageLayout = createAwardItem(list.get(i).img, lineImgWidth,
                    lineImgWidth, list.get(i).title);
            showAwardContainer(true);
            awardLineLayout.addView(imageLayout);
        }
    }

    /* 创建勋章图片和标题 */
    private LinearLayout createAwardItem(String awardImageUrl, int imgWidth, int imgHeight, String titleString) {
        // Each item is a vertical column of the given width: a fixed-size round image centered
        // horizontally, with the title text below it.
        LinearLayout parent = new LinearLayout(getActivity());
        LinearLayout.LayoutParams parentlp = new LinearLayout.LayoutParams(imgWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(parentlp);
        parent.setOrientation(LinearLayout.VERTICAL);
        // The image size comes from the height25 dimension for both sides, not from imgWidth or
        // imgHeight, which only set the column width.
        int rivWith = (int) getResources().getDimension(R.dimen.height25);
        int rivHeight =(int) getResources().getDimension(R.dimen.height25);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                rivWith,rivHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        RoundImageView riv = new RoundImageView(getActivity());
        riv.setLayoutParams(lp);
        riv.setImageUrl(awardImageUrl);
        parent.addView(riv);

        TextView tv = new TextView(getActivity());
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(10,0,10,0);
        tv.setTextColor(getActivity().getResources().getColor(R.color.common_text));
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize10));
        tv.setText(titleString);
        parent.addView(tv);
        return parent;
    }

    /*勋章隐藏或者显示*/
    public void showAwardContainer(boolean b) {
        // The divider is null-checked because the my-space layout never binds mImageLineAward,
        // while this method runs for both layouts.
        if (b) {
            mAwardContainer.setVisibility(View.VISIBLE);
            if (mImageLineAward != null)
                mImageLineAward.setVisibility(View.VISIBLE);
        } else {
            mAwardContainer.setVisibility(View.GONE);
            if (mImageLineAward != null)
                mImageLineAward.setVisibility(View.GONE);
        }
    }

    /*隐藏或者显示小组*/
    public void showTeamContainer(boolean b) {
        // No null checks here: only renderTeam calls this, and it runs only with the other-user
        // layout, where both views are bound.
        if (b) {
            mTeamContainer.setVisibility(View.VISIBLE);
            mImageLineTeam.setVisibility(View.VISIBLE);
        } else {
            mTeamContainer.setVisibility(View.GONE);
            mImageLineTeam.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks the host activity must provide: opening the check-in list and opening a team by
     * id.
     */
    public interface onGoActivityListener {
        void onGoCheckinList();

        void onGoMyGroup(long id);
    }
}
