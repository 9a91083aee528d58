/*
 * Lets the user pick up to two photos for a writing exam section, shows them as deletable
 * thumbnails, and uploads them. onCreate reads the exam metadata and a first image URI from the
 * intent. Later images arrive through ImageSelectedEvent on the event bus. Each URI is resolved to
 * a file path, compressed and shown by addImageView, which also records it in selectedUris.
 * Submitting walks selectedUris; for each image it creates a server record, fetches an upload
 * token for that record, uploads the file, and finally hands the collected URLs to the subclass's
 * onImagesUploaded. Subclasses supply the toolbar title through getSectionName.
 */
package com.solvilix.biz.exam.assistant.main.common.writing;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.MediaService;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.OssUploader;
import com.solvilix.biz.common.util.PathUtils;
import com.solvilix.biz.common.util.StatusBarUtil;
import com.solvilix.biz.common.model.AliYunOSS;
import com.solvilix.biz.common.model.MediaToken;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.UserSectionImage;
import com.solvilix.biz.exam.assistant.main.common.writing.cview.DeletableImageView;
import com.solvilix.biz.exam.assistant.misc.ImageSelectActivity;
import com.solvilix.biz.exam.assistant.misc.event.ImageSelectedEvent;
import com.solvilix.biz.misc.widget.ImageCompressor;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BaseWritingUploadActivity extends SnapshotFeedbackActivity {
    /**
     * Holds one DeletableImageView per entry of selectedUris, each tagged with its URI; the delete
     * listener removes that URI from the list and the view from here, keeping the two in step.
     */
    private LinearLayout photoContainer;

    /**
     * Parsed from the "exam_meta" extra in onCreate; its sectionId is sent with every upload in
     * submitPhotos.
     */
    protected WritingExamMetadata examMetadata;
    // 决定图片的显示大小
    private int imageWidth;
    /**
     * Both sizes are passed to DeletableImageView.setImage, so every thumbnail is cropped to
     * exactly this width and height.
     */
    private int imageHeight;

    //用户已选择的图片
    private List<Uri> selectedUris = new ArrayList<>();

    /**
     * Holds one pattern, registered in onCreate: authority equal to the package name and path
     * image/<one segment>, returning code 1. Anything else gives NO_MATCH and is resolved through
     * StatusBarUtil.getPath instead.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_base_writing_upload_photo);

        if (savedInstanceState != null) {
            imageWidth = savedInstanceState.getInt("image_width", 0);
            imageHeight = savedInstanceState.getInt("image_height", 0);
        }

        // Thumbnails span the display width less the width20 offset; e.g. a 1080-pixel display
        // with a 40-pixel offset gives 1040-pixel-wide images at the fixed height130 height.
        imageWidth = getWindowManager().getDefaultDisplay().getWidth()
                - getResources().getDimensionPixelOffset(R.dimen.width20);
        imageHeight = getResources().getDimensionPixelSize(R.dimen.height130);

        setTitle(getSectionName());
        // The two extras read here are the ones newIntent writes; the "image_uri" string becomes
        // the first image shown.
        examMetadata = Model.fromJson(getIntent().getStringExtra("exam_meta"), WritingExamMetadata.class);
        Uri uri = Uri.parse(getIntent().getStringExtra("image_uri"));
        photoContainer = (LinearLayout) findViewById(R.id.photo_container);

        ((ImageView) findViewById(R.id.add_photo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two is the cap; the same limit is checked again in addImageView, since images
                // can also arrive by event without passing through this click.
                if (selectedUris.size() >= 2) {
                    showWarningToast("最多只能上传两张图片");
                } else {
                    Intent mIntent = ImageSelectActivity.createIntent(getApplicationContext(), 2);
                    startActivity(mIntent);
                }
            }
        });

        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhotos();
            }
        });

        // Must be registered before loadImage below, which matches the first URI against it.
        uriMatcher.addURI(getPackageName(), "image/*", 1);
        loadImage(uri);

        // From here on onEventMainThread receives ImageSelectedEvent; the registration is undone
        // in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("image_width", imageWidth);
        outState.putInt("image_height", imageHeight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    public abstract String getSectionName();

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传OSS，提交数据
     */
    private void submitPhotos() {
        if (selectedUris.isEmpty()) {
            showWarningToast("请选择一张图片");
            return;
        }
        showLoading();

        // Each URI becomes a file path by the same rule as loadImage, then one upload chain runs
        // per path. toList waits for all of them and emits a single list, so any one failure sends
        // the whole submission to onFailure. Because flatMap merges inner results, the URL order
        // follows completion and need not match selectedUris. Work runs on the IO scheduler,
        // results arrive on the main thread, and the chain is dropped when the activity is
        // destroyed.
        Observable.from(selectedUris)
                .map(new Func1<Uri, String>() {
                    @Override
                    public String call(Uri uri) {
                        String path;
                        int match = uriMatcher.match(uri);
                        if (match == 1) {
                            // 表示是图片
                            File cameraImageDir = new File(Environment.getExternalStorageDirectory(),
                                    Environment.DIRECTORY_PICTURES);
                            File imageFile = new File(cameraImageDir, uri.getLastPathSegment());
                            path = imageFile.getAbsolutePath();
                        } else {
                            path = StatusBarUtil.getPath(getApplicationContext(), uri);
                        }
                        return path;
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String filepath) {
                        return uploadSectionImage(examMetadata.sectionId, filepath);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<String>>() {
                    @Override
                    public void onSuccess(List<String> data) {
                        onImagesUploaded(data);
                    }

                    private void onImagesUploaded(List<String> data) {
                        dismissLoading();
                        showSuccessToast("提交成功");
                        // Calls the activity's abstract hook, not this private helper of the same
                        // name, passing the uploaded URLs on.
                        BaseWritingUploadActivity.this.onImagesUploaded(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // handleException returning false means it did not deal with the error, so
                        // its message is shown instead.
                        if (!BaseWritingUploadActivity.this.handleException(error)) {
                            showWarningToast(error.getMessage());
                        }
                    }
                });
    }

    //上传成功后的图片地址列表
    protected abstract void onImagesUploaded(List<String> imageUrls);

    /**
     * Three server steps run in order per file. createUserSectionImage makes a record for the
     * section. Its id and the file's extension then request a MediaToken under the
     * "assistant_user_section_image" type, and that token drives the OSS upload. A null URL from
     * uploadToOss becomes an error, so toList in submitPhotos fails rather than collecting null.
     */
    private Observable<String> uploadSectionImage(String sectionId, final String filepath) {
        return ExamClient.getInstance(this)
                .createUserSectionImage(sectionId)
                .flatMap(new Func1<UserSectionImage, Observable<MediaToken>>() {
                    @Override
                    public Observable<MediaToken> call(UserSectionImage sectionImage) {
                        MediaService mediaService = MediaService.getInstance(AppContextHolder.getContext());
                        return mediaService.fetchMediaToken("assistant_user_section_image", sectionImage.id,
                                PathUtils.getExtension(filepath));
                    }
                })
                .flatMap(new Func1<MediaToken, Observable<String>>() {
                    @Override
                    public Observable<String> call(MediaToken mediaToken) {
                        String url = uploadToOss(mediaToken, filepath);
                        if (url == null) {
                            return Observable.error(new RuntimeException("上传图片失败，请重试"));
                        }
                        return Observable.just(url);
                    }
                });
    }

    /**
     * Uploads synchronously on the calling thread (the IO scheduler in submitPhotos) and reads the
     * URL from the JSON body the server callback returned. Any exception, including one from a
     * missing or unparsable body, is printed and yields null, as does a response without data.
     */
    private String uploadToOss(MediaToken mediaToken, String filepath) {
        String url = null;
        try {
            String json = OssUploader.upload(AppContextHolder.getContext(),
                    mediaToken, filepath).getServerCallbackReturnBody();
            Gson gson = new Gson();
            AliYunOSS aliYunOSS = gson.fromJson(json, AliYunOSS.class);
            if (aliYunOSS.data != null) {
                url = aliYunOSS.data.url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void loadImage(final Uri uri) {
        showLoading();
        String path;
        int match = uriMatcher.match(uri);
        if (match == 1) {
            // 表示是图片
            File cameraImageDir = new File(Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_PICTURES);
            File imageFile = new File(cameraImageDir, uri.getLastPathSegment());
            path = imageFile.getAbsolutePath();
        } else {
            path = StatusBarUtil.getPath(getApplicationContext(), uri);
        }
        // The file is compressed at level 3 off the main thread and the resulting file is shown.
        // On error the loading indicator is dismissed and nothing is added, so the URI never
        // enters selectedUris.
        ImageCompressor.with(this).load(new File(path))
                .setLevel(3)
                .asObservable()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        addImageView(uri, file);
                        dismissLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissLoading();
                    }
                });
    }

    private void addImageView(Uri uri, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        DeletableImageView imageView = new DeletableImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin5 = getResources().getDimensionPixelOffset(R.dimen.margin5);
        params.setMargins(0, margin5, 0, 0);
        imageView.setLayoutParams(params);
        // A bitmap that fails to decode, or a third image, is dropped: the view is built but never
        // attached, and the URI is not recorded.
        if (bitmap != null && selectedUris.size() < 2) {
            imageView.setTag(uri);
            imageView.setImage(bitmap, imageWidth, imageHeight);
            imageView.setOnDeleteClickListener(new DeletableImageView.OnDeleteClickListener() {
                @Override
                public void onDeleteClick(DeletableImageView deletableImageView) {
                    // The URI is read back from the tag set above, so the entry removed from
                    // selectedUris is exactly the one this view added.
                    Uri uri = (Uri) deletableImageView.getTag();
                    if (uri != null) {
                        selectedUris.remove(uri);
                        photoContainer.removeView(deletableImageView);
                    }
                }
            });
            photoContainer.addView(imageView);
            selectedUris.add(uri);
        }
    }

    /**
     * Called by the event bus on the main thread for each picked image; it takes the same path as
     * the first image, including the two-image limit in addImageView.
     */
    public void onEventMainThread(ImageSelectedEvent event) {
        loadImage(event.getUri());
    }

    /**
     * Builds the launch intent for the concrete subclass passed as activity; imagePath is stored
     * as the "image_uri" string that onCreate parses as a URI.
     */
    protected static Intent newIntent(Context context, Class activity, WritingExamMetadata metadata,
                                      String imagePath) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("exam_meta", Model.toJson(metadata));
        intent.putExtra("image_uri", imagePath);
        return intent;
    }
}
