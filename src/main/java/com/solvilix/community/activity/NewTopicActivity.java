/*
 * Screen for writing a forum topic with a title, a body and optional pictures. On creation it
 * loads the forum list and then the user's team, in that order, fills a popup chooser in the
 * action bar, and settles the forum to post into in curForumId. Publishing compresses and uploads
 * each queued picture on its own, storing each returned URL in the slot matching its queue index.
 * Once every slot is filled, publish() appends the images as markdown links and posts the topic.
 * The static picture queue is read when the picker returns and is cleared when the screen is
 * destroyed.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.model.Forum;
import com.solvilix.community.model.Team;
import com.solvilix.community.utils.ImageUtils;
import com.solvilix.community.view.CancelableImageView;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.util.Misc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports NEW_TOPIC_PUBLISHED through setResult once a post succeeds, so a caller using
 * startActivityForResult can refresh its list.
 */
public class NewTopicActivity extends CommunityBaseActivity {

    /**
     * Sentinel forum ids that mean the caller asked for a preference rather than a forum: the
     * first loaded forum, or the user's team forum. publishTopic refuses to post while curForumId
     * still holds either one.
     */
    private static final long FORUM_ID_DEFAULT = -1L;
    private static final long FORUM_ID_GROUP_PREFER = -2L;
    private static final int REQUEST_CODE_SELECT_PICTURES = 0x20;
    public static final int NEW_TOPIC_PUBLISHED = 1;
    public static final int NEW_TOPIC_CANCLED = 0;
    public static final String NEW_TOPIC_PUBLISH_RESULT = "result";

    /**
     * Static, so it outlives any single instance. Its order fixes the slot each picture's URL
     * takes in mImageFinishedQueue.
     */
    public static List<Uri> mImageUploadQueue = new ArrayList<Uri>();

    /**
     * forumId keeps what the intent asked for, while curForumId tracks the current choice, which
     * the menu callbacks and user clicks may change.
     */
    private long forumId;
    private long curForumId;

    private EditText topicTitle;
    private EditText topicContent;
    private LinearLayout mImagesContainer;

    private LinearLayout mUploadContainer;

    private LinearLayout mAdditionContainer;

    private ImageView mAddImages;

    /**
     * The two lists are parallel: entry i of the views belongs to entry i of the data, and
     * notifyMenuSelect walks both by the same index.
     */
    private List<View> popupMenuViewList = new ArrayList<View>();
    private List<PopupMenuData> popupMenuDataList = new ArrayList<PopupMenuData>();

    private View mHeaderMenuView;
    private TextView mHeaderMenuTitle;

    private PopupWindow mPopupMenuWindow;

    /**
     * One slot per queued picture, holding its uploaded URL; a null or empty slot means that
     * upload has not finished.
     */
    private String[] mImageFinishedQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_new_topic);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.publish_topic));
        forumId = getIntent().getLongExtra("forumId", FORUM_ID_DEFAULT);
        curForumId = forumId;
        topicTitle = (EditText) findViewById(R.id.topic_title);
        topicContent = (EditText) findViewById(R.id.topic_content);
        mImagesContainer = (LinearLayout) findViewById(R.id.images_container);
        mAdditionContainer = (LinearLayout) findViewById(R.id.addition_container);
        mUploadContainer = (LinearLayout) findViewById(R.id.upload_pictures);
        mUploadContainer.setOnClickListener(mOnUploadPicturesClickListener);

        mAddImages = (ImageView) findViewById(R.id.add_images);
        mAddImages.setOnClickListener(mOnUploadPicturesClickListener);

        // The container's width is only known after layout, so the button is sized here, and the
        // listener removes itself so this runs once. Example: a 900 px container with a 40×40
        // delete icon gives 900/3 − 20 = 280 px per side.
        mAdditionContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mAdditionContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_delete);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAddImages.getLayoutParams();
                lp.width = mAdditionContainer.getWidth() / 3 - drawable.getIntrinsicWidth() / 2;
                lp.height = mAdditionContainer.getWidth() / 3 - drawable.getIntrinsicHeight() / 2;
                mAddImages.setLayoutParams(lp);
            }
        });

        renderTopicForumMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_new_topic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.publish) {
            publishTopic();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageUploadQueue.clear();
        if (mPopupMenuWindow != null) {
            mPopupMenuWindow.dismiss();
        }
    }

    /**
     * The team request starts only inside this callback, so forum entries always come before the
     * team entry in the menu.
     */
    private void renderTopicForumMenu() {
        mClient.forums(this, new ModelResponseHandler<Forum>(Forum.class) {
            @Override
            public void onSuccess(int statusCode, List<Forum> models) {
                for (Forum forum : models) {
                    PopupMenuData pd = new PopupMenuData();
                    pd.title = forum.title;
                    pd.forumId = forum.id;
                    popupMenuDataList.add(pd);
                }
                // Example: forumId −2 with forums [7, 9] picks 7 for now, and the team step may
                // replace it with the team's forum.
                if ((forumId == FORUM_ID_DEFAULT || forumId == FORUM_ID_GROUP_PREFER) && models != null && models.size() > 0) {
                    curForumId = models.get(0).id;
                }
                renderTopicGroupMenu();
            }
        });
    }

    /**
     * Every outcome, success, a 404 (no team) or any other failure, ends in createActionBarMenu,
     * so the menu is built once whether or not a team exists.
     */
    private void renderTopicGroupMenu() {
        mClient.userTeam(this, UserCache.userId(this), new ModelResponseHandler<Team>(Team.class) {
            @Override
            public void onSuccess(int statusCode, Team model) {
                if (model != null) {
                    //add menu
                    PopupMenuData pd = new PopupMenuData();
                    pd.title = "我的小组";
                    pd.forumId = model.team.forum.id;
                    popupMenuDataList.add(pd);

                    if (forumId == FORUM_ID_GROUP_PREFER) {
                        curForumId = model.team.forum.id;
                    }
                }
                createActionBarMenu();
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                if (!handleCommonException(error)) {
                    int statusCode = error.getStatusCode();
                    //404 none team
                    if (statusCode == 404) {
                        createActionBarMenu();
                        return;
                    }
                }
                createActionBarMenu();
            }
        });
    }

    /**
     * The title stays invisible until notifyMenuSelect finds a matching entry, so an unmatched
     * forum id leaves the header blank.
     */
    private void createActionBarMenu() {
        mHeaderMenuView = LayoutInflater.from(this).inflate(R.layout.community_item_header_new_topic, null);
        mHeaderMenuTitle = (TextView) mHeaderMenuView.findViewById(R.id.menu_title);
        mHeaderMenuTitle.setVisibility(View.INVISIBLE);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Clears only the horizontal gravity bits before setting centre, leaving any vertical
        // gravity untouched.
        lp.gravity = lp.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK
                | Gravity.CENTER_HORIZONTAL;
        getSupportActionBar().setCustomView(mHeaderMenuView, lp);

        createPopupMenu();
    }

    /**
     * Builds one row per data entry, with the forum id boxed as a Long in the row's tag. Dashed
     * separators go only between rows, so three entries give five children.
     */
    private void createPopupMenu() {
        LinearLayout menuContainer = new LinearLayout(this);
        menuContainer.setBackgroundResource(R.drawable.view_popup_bg);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        menuContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < popupMenuDataList.size(); i++) {
            int menuHeight = (int) getResources().getDimension(R.dimen.popup_menu_height);
            View menuItemView = LayoutInflater.from(this).inflate(R.layout.view_new_topic, null);
            TextView tv = (TextView) menuItemView.findViewById(R.id.title);
            tv.setText(popupMenuDataList.get(i).title);
            menuItemView.setTag(popupMenuDataList.get(i).forumId);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
            menuItemView.setLayoutParams(ll);
            popupMenuViewList.add(menuItemView);
            menuContainer.addView(menuItemView);
            if (i != popupMenuDataList.size() - 1) {
                ImageView im = new ImageView(this);
                im.setBackgroundResource(R.drawable.dashed_line);
                im.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                menuContainer.addView(im);
            }
            menuItemView.setOnClickListener(mOnTopicMenuClickListener);
        }

        float width = getResources().getDimension(R.dimen.width80);
        mPopupMenuWindow = new PopupWindow(menuContainer, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable lets outside touches and the back key dismiss the
        // popup along with the focusable setting.
        mPopupMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupMenuWindow.setFocusable(true);
        mPopupMenuWindow.setOutsideTouchable(true);

        mHeaderMenuView.setOnClickListener(mOnHeaderMenuClickListener);

        // Applies the initial choice settled by the load callbacks. With no forums and no team,
        // curForumId stays a sentinel and nothing is marked.
        notifyMenuSelect(curForumId);
    }

    private View.OnClickListener mOnTopicMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Long set in createPopupMenu and is unboxed here.
            notifyMenuSelect((Long) v.getTag());
        }
    };

    private View.OnClickListener mOnHeaderMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPopupMenuWindow != null && mPopupMenuWindow.isShowing()) {
                mPopupMenuWindow.dismiss();
            } else {
                // The x offset centres the popup under the header. Example: a 200 px header and a
                // 160 px popup give an offset of 100 − 80 = 20.
                mPopupMenuWindow.showAsDropDown(mHeaderMenuView, mHeaderMenuView.getWidth() / 2 - mPopupMenuWindow.getWidth() / 2, 0);
            }
        }
    };

    private View.OnClickListener mOnUploadPicturesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = PictureListActivity.createIntent(NewTopicActivity.this, 2);
            startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURES);
        }
    };

    /**
     * Each row whose id matches gets the check mark. If the team forum also appears in the forum
     * list, both rows are marked and the header shows the later title.
     */
    private void notifyMenuSelect(long forumId) {
        for (int i = 0; i < popupMenuDataList.size(); i++) {
            PopupMenuData pd = popupMenuDataList.get(i);
            View menuView = popupMenuViewList.get(i);
            if (pd.forumId == forumId) {
                curForumId = forumId;
                mHeaderMenuTitle.setVisibility(View.VISIBLE);
                mHeaderMenuTitle.setText(pd.title);
                menuView.findViewById(R.id.selected).setVisibility(View.VISIBLE);
            } else {
                menuView.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
            }
        }
        if (mPopupMenuWindow != null) {
            mPopupMenuWindow.dismiss();
        }
    }

    /**
     * Entry point from the action bar. Without pictures it goes straight to publish(); otherwise
     * it starts one upload task per picture, and the last upload to finish calls publish().
     */
    private void publishTopic() {
        if (curForumId == FORUM_ID_DEFAULT || curForumId == FORUM_ID_GROUP_PREFER) {
            // forum id not set
            return;
        }
        // Sized before the branch so that publish() loops over zero slots when no pictures are
        // queued.
        mImageFinishedQueue = new String[mImageUploadQueue.size()];
        if (mImageUploadQueue.size() <= 0) {
            publish();
            return;
        }
        String title = topicTitle.getText().toString();
        if (title == null || title.trim().length() == 0) {
            showToast(R.string.publish_topic_title_empty);
            return;
        }
        showProgressDialog();
        // Each task carries its index, so URLs land in the right slot whatever order the uploads
        // finish in.
        for (int i = 0; i < mImageUploadQueue.size(); i++) {
            mImageFinishedQueue[i] = null;
            String path = getRealPathFromURI(this, mImageUploadQueue.get(i));
            File file = ImageUtils.getImageTmpFile(this);
            new UploadImageTask(i, path, file).execute();
        }
    }

    /**
     * Posts the topic. Example: body "Hi" with two URLs becomes "Hi\n\n![t](u1)\n\n![t](u2)",
     * where t is the current time in milliseconds used as alt text.
     */
    private void publish() {
        String title = topicTitle.getText().toString();
        if (title == null || title.trim().length() == 0) {
            showToast(R.string.publish_topic_title_empty);
            return;
        }
        StringBuilder contentBuilder = new StringBuilder(topicContent.getText().toString());
        for (int i = 0; i < mImageFinishedQueue.length; i++) {
            contentBuilder.append("\n\n"
					+ "![" + System.currentTimeMillis() + "](" + mImageFinishedQueue[i] + ")");
        }
        String content = contentBuilder.toString();
        // With at least one picture the appended links make this non-empty, so the check only
        // stops text-only posts with a blank body.
        if (content == null || content.trim().length() == 0) {
            showToast(R.string.publish_topic_content_empty);
            return;
        }
        showProgressDialog();
        mClient.publishTopic(this, curForumId, title, content, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                dismissProgressDialog();
                // The result is set before finish() so the caller receives it.
                setResult(NEW_TOPIC_PUBLISHED);
                finish();
                showToast(R.string.publish_success);
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                if (!handleCommonException(error)) {
                    int statusCode = error.getStatusCode();
                    // Status 1 and 401 show the server's own message; any other status not already
                    // handled by handleCommonException gets the generic failure text.
                    if (statusCode == 1 || statusCode == 401) {
                        showToast(error.getMessage());
                    } else {
                        showToast(R.string.publish_fail);
                    }
                }
            }
        });
    }

    /**
     * Compresses one picked image into a temporary file off the main thread, then uploads it from
     * the main thread and records the URL in slot pos.
     */
    private class UploadImageTask extends AsyncTask<String, Void, Boolean> {

        private int pos;
        private String path;
        private File tmpFile;

        public UploadImageTask(int pos, String path, File tmpFile) {
            this.pos = pos;
            this.path = path;
            this.tmpFile = tmpFile;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            if (path != null && tmpFile != null) {
                // Returns true whenever both inputs are present. Whether compression really
                // produced a file is checked by tmpFile.exists() in onPostExecute.
                Misc.compressScaleImageAndWriteToFile(path, tmpFile, 200);
                b = true;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A missing path, for example a URI that MediaStore could not resolve, or a missing
            // output file, ends the whole publish attempt with a failure toast.
            if (!result || !tmpFile.exists()) {
                dismissProgressDialog();
                showToast(R.string.publish_fail);
                return;
            }
            if (result) {
                if (tmpFile.exists()) {
                    mClient.uploadImage(NewTopicActivity.this.getApplicationContext(), tmpFile, new DataResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JsonElement data) {
                            // Reads the "url" field of the response and then scans every slot.
                            // Only the callback that fills the last empty slot sees all of them
                            // set and calls publish().
                            mImageFinishedQueue[pos] = data.getAsJsonObject().get("url").getAsString();
                            boolean finish = true;
                            for (int i = 0; i < mImageFinishedQueue.length; i++) {
                                if (mImageFinishedQueue[i] == null || mImageFinishedQueue[i].length() <= 0) {
                                    finish = false;
                                    break;
                                }
                            }
                            if (finish) {
                                publish();
                            }
                        }

                        @Override
                        public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                            if (!handleCommonException(error)) {
                                int statusCode = error.getStatusCode();
                                if (statusCode == 1 || statusCode == 401) {
                                    showToast(error.getMessage());
                                } else {
                                    showToast(R.string.publish_fail);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. Returns null when
     * the query gives no cursor or no row, and always closes the cursor.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens the screen preselected on a given forum; if that id is not in the loaded menu, the
     * header title stays hidden.
     */
    public static Intent createIntent(Context context, long forumId) {
        Intent intent;
        intent = new Intent(context, NewTopicActivity.class);
        intent.putExtra("forumId", forumId);
        return intent;
    }

    /**
     * Opens the screen with the first loaded forum preselected.
     */
    public static Intent createDefaultIntent(Context context) {
        Intent intent;
        intent = new Intent(context, NewTopicActivity.class);
        intent.putExtra("forumId", FORUM_ID_DEFAULT);
        return intent;
    }

    /**
     * Opens the screen preferring the user's team forum, falling back to the first forum when the
     * user has no team.
     */
    public static Intent createGroupIntent(Context context) {
        Intent intent;
        intent = new Intent(context, NewTopicActivity.class);
        intent.putExtra("forumId", FORUM_ID_GROUP_PREFER);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 34: result code of the picture picker when pictures were selected
        if (requestCode == REQUEST_CODE_SELECT_PICTURES && resultCode == PictureListActivity.RESULT_PICTURE_SELECTED) {
            mImagesContainer.removeAllViews();
            for (int i = 0; i < mImageUploadQueue.size(); i++) {
                CancelableImageView imageView = new CancelableImageView(this);
                Bitmap compressBmp = Misc.getCompressBmpByImageUri(this, mImageUploadQueue.get(i));
                if (compressBmp != null) {
                    imageView.setImage(compressBmp, mAdditionContainer.getWidth() / 3, mAdditionContainer.getWidth() / 3);
                    imageView.setTag(mImageUploadQueue.get(i));
                    // Cancelling removes the URI from the queue, so that picture is not uploaded
                    // or counted in the next publish.
                    imageView.setOnCancelClickListener(new CancelableImageView.onCancelClickListener() {
                        @Override
                        public void onCancelClick(CancelableImageView view) {
                            Uri tag = (Uri) view.getTag();
                            if (tag != null) {
                                mImageUploadQueue.remove(tag);
                            }
                        }
                    });
                    mImagesContainer.addView(imageView);
                }

            }
        }
    }

    /**
     * One chooser entry: the forum id to post into and the label shown in the menu and header.
     */
    private class PopupMenuData {
        public long forumId;
        public String title;
    }

}
