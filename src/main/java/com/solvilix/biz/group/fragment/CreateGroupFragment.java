/*
 * Collects a new group's logo, name, description, slogan and tags, then sends them to GroupService
 * to create the group. When the activity is created, the fragment resets the shared ImageUploader
 * store and loads the selectable tags, showing loading, content or a retryable failure through the
 * IndicatorWrapper. Tapping the logo opens PictureListActivity, and on return the first picked URI
 * is circle-cropped by Glide into the logo view and kept in logoBitmap. Tapping create validates
 * the fields in order, compresses logoBitmap on an IO thread, uploads it with the group, and on
 * success stores the new team id, finishes the activity and posts GroupCreatedEvent.
 */
package com.solvilix.biz.group.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupTag;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.ImageUploader;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.group.TeamIdStore;
import com.solvilix.biz.group.cview.GroupTagsLayout;
import com.solvilix.biz.group.create.GroupCreateType;
import com.solvilix.community.activity.PictureListActivity;
import com.solvilix.biz.misc.event.GroupCreatedEvent;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreateGroupFragment extends BizBase implements View.OnClickListener{
    /**
     * Ties the picture-list result back to onActivityResult; results with any other request code
     * are ignored there.
     */
    private static final int REQUEST_CODE_PICTURE = 1;

    private ImageView logoView;
    private EditText nameEdit;
    private EditText descriptionEdit;
    private EditText sloganEdit;
    private GroupTagsLayout tagsLayout;
    private IndicatorWrapper loadingIndicator;

    /**
     * Both are read from the arguments written by newInstance, and createGroup copies them into
     * the Group, calling groupType.ordinal(), so the fragment is expected to be built through
     * newInstance.
     */
    private GroupCreateType groupType;
    private String privateCode;
    /**
     * Holds the circle-cropped logo as Glide delivered it, not the raw picked file; it stays null
     * until a picture has loaded, and createGroup refuses to proceed while it is null.
     */
    private Bitmap logoBitmap;

    /**
     * The type travels as its ordinal and is turned back into a GroupCreateType with fromIndex in
     * onCreateView, so the two conversions must agree on the ordering.
     */
    public static CreateGroupFragment newInstance(GroupCreateType type, String privateCode) {
        CreateGroupFragment fragment = new CreateGroupFragment();
        Bundle args = new Bundle();
        args.putInt("group_type", type.ordinal());
        args.putString("private_code", privateCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Caps the name at 50 characters and toasts when the limit is reached; left is the room
     * remaining if the edit replaces dest[dstart, dend). With 50 characters already present and a
     * plain insertion, left = 50 - 50 + 0 = 0, so the toast shows and LengthFilter drops the
     * input. With 48 characters and three typed, left = 2, so there is no toast and LengthFilter
     * keeps only the first two.
     */
    private InputFilter nameFilter = new InputFilter.LengthFilter(50) {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int left = 50 - dest.length() + (dend - dstart);
            if (left <= 0) {
                toast("已到达最大字数上限");
            }
            return super.filter(source, start, end, dest, dstart, dend);
        }
    };
    /**
     * Same scheme with a 128-character limit; a replaced selection adds its length back, so
     * selecting 10 characters of a full field and typing gives left = 10 and no toast.
     */
    private InputFilter descriptionFilter = new InputFilter.LengthFilter(128) {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int left = 128 - dest.length() + (dend - dstart);
            if (left <= 0) {
                toast("已到达最大字数上限");
            }
            return super.filter(source, start, end, dest, dstart, dend);
        }
    };
    /**
     * Same scheme with a 100-character limit for the slogan.
     */
    private InputFilter sloganFilter = new InputFilter.LengthFilter(100) {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int left = 100 - dest.length() + (dend - dstart);
            if (left <= 0) {
                toast("已到达最大字数上限");
            }
            return super.filter(source, start, end, dest, dstart, dend);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.biz_fragment_create_group, container, false);
        loadingIndicator = (IndicatorWrapper) root.findViewById(R.id.indicator_wrapper);
        // Reruns loadTags from the indicator's failure state, so a failed tag request can be
        // retried.
        loadingIndicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadTags();
            }
        });

        logoView = (ImageView) root.findViewById(R.id.group_logo);
        logoView.setOnClickListener(this);

        nameEdit = (EditText) root.findViewById(R.id.group_name);
        // setFilters replaces any filters from the layout with this single length filter; the same
        // holds for the two fields below.
        nameEdit.setFilters(new InputFilter[]{nameFilter});

        descriptionEdit = (EditText) root.findViewById(R.id.group_description);
        descriptionEdit.setFilters(new InputFilter[]{descriptionFilter});

        sloganEdit = (EditText) root.findViewById(R.id.group_slogan);
        sloganEdit.setFilters(new InputFilter[]{sloganFilter});

        tagsLayout = (GroupTagsLayout) root.findViewById(R.id.tags_container);

        Button createButton = (Button) root.findViewById(R.id.create_button);
        createButton.setOnClickListener(this);

        if (getArguments() != null) {
            groupType = GroupCreateType.fromIndex(getArguments().getInt("group_type"));
            privateCode = getArguments().getString("private_code");
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityResult takes the picked image from ImageUploader.getUris() rather than from
        // the result Intent, so the shared store is reset before anything is picked here.
        ImageUploader.clear();
        loadTags();
    }

    /**
     * Requests the tag list on an IO thread and handles it on the main thread, dropping the
     * subscription when the fragment is destroyed; isActivityAlive guards each callback. Success
     * fills tagsLayout, makes its root view visible and switches the indicator to content, while
     * failure shows the indicator's retryable failure state.
     */
    private void loadTags() {
        showIndicatorLoading();
        GroupService.getInstance(getActivity())
                .getGroupTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<GroupTag>>() {
                    @Override
                    public void onSuccess(List<GroupTag> data) {
                        if (isActivityAlive()) {
                            tagsLayout.setTags(data);
                            tagsLayout.getRootView().setVisibility(View.VISIBLE);
                            showContent();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isActivityAlive()) {
                            showFailure();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.group_logo) {
            // Opens the picture list in feedback mode; its result returns through onActivityResult
            // with REQUEST_CODE_PICTURE.
            startActivityForResult(PictureListActivity.createIntent(getActivity(), PictureListActivity.MODE_FEEDBACK),
                    REQUEST_CODE_PICTURE);
        } else if (viewId == R.id.create_button) {
            createGroup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isActivityAlive()) {
            return;
        }

        if (requestCode == REQUEST_CODE_PICTURE) {
            // Only result code 34 is treated as a completed pick; any other code leaves the logo
            // view and logoBitmap unchanged.
            if (resultCode == 34) {
                List<Uri> uris = ImageUploader.getUris();
                if (uris != null && !uris.isEmpty()) {
                    // Only the first URI is used, even if several images were picked.
                    Uri uri = uris.get(0);
                    Glide.with(getActivity())
                            .load(uri)
                            .asBitmap()
                            .transform(new ImageLoader.CircleCropTransformation(getActivity()))
                            .placeholder(getActivity().getResources().getColor(R.color.color_base_img_bg1))
                            .into(new BitmapImageViewTarget(logoView) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    super.setResource(bitmap);
                                    logoBitmap = bitmap;
                                }
                            });
                }
            }
        }
    }

    /**
     * Checks the inputs in a fixed order (logo, name, description, slogan) and stops at the first
     * missing one with a toast. Text is trimmed first, so a field holding only spaces counts as
     * empty. Tags are optional, and no request is made if any check fails.
     */
    private void createGroup() {
        if (logoBitmap == null) {
            toast("请上传小组头像");
            return;
        }
        String name = StringUtils.trim(nameEdit.getText().toString());
        if (StringUtils.isBlank(name)) {
            toast("请输入小组名");
            return;
        }
        String description = StringUtils.trim(descriptionEdit.getText().toString());
        if (StringUtils.isBlank(description)) {
            toast("请输入小组");
            return;
        }
        String slogan = StringUtils.trim(sloganEdit.getText().toString());
        if (StringUtils.isBlank(slogan)) {
            toast("请输入小组口号");
            return;
        }

        List<String> tags = tagsLayout.getSelectedTags();
        // Selected tags are joined with commas, so tags a and b give "a,b"; a null or empty
        // selection gives an empty string.
        final String joinedTags = tags == null || tags.isEmpty()
                ? ""
                : StringUtils.join(tagsLayout.getSelectedTags(), ",");

        final Group group = new Group();
        group.name = name;
        group.description = description;
        group.motto = slogan;
        group.tags = joinedTags;
        group.teamType = groupType.ordinal();
        group.privyCode = privateCode;

        showLoading();
        // create group
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                byte[] bytes = GeneralUtils.compressBitmapToSize(logoBitmap, 500);
                subscriber.onNext(bytes);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<byte[], Observable<Group>>() {
            @Override
            public Observable<Group> call(byte[] bytes) {
                return GroupService.getInstance(getActivity()).createGroup(group, bytes);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<Group>() {
                    @Override
                    public void onSuccess(Group data) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        hideLoading();
                        toast("创建成功");
                        TeamIdStore.saveTeamId(getActivity(), data.id);
                        GroupNavigator.clearTeamSelection(getBaseActivity());
                        getActivity().finish();
                        // 发送创建小组的通知
                        EventBusHelper.post(new GroupCreatedEvent());
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // handleException gets the error first; its message is toasted only when
                        // handleException returns false.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * All three indicator helpers skip the call while loadingIndicator is null, since it is only
     * assigned in onCreateView.
     */
    private void showIndicatorLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.showLoading();
        }
    }

    private void showFailure() {
        if (loadingIndicator != null) {
            loadingIndicator.showFailure();
        }
    }

    private void showContent() {
        if (loadingIndicator != null) {
            loadingIndicator.showContent();
        }
    }
}
