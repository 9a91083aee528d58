/*
 * Runs the post editor screen on top of an Activity. The presenter calls in to fill the title,
 * paragraphs, repost and tags, and the screen reads them back either as ContentItems or as HTML
 * through ContentSerializer. Paragraphs live as children of itemsLayout: text boxes are EditTexts
 * and pictures are ImageViews tagged with their ContentItem, and collectItems walks them in layout
 * order. Chosen tags leave as a sticky TagCreateEvent, and picked pictures return through
 * handleActivityResult. setPresenter must run before initView, refreshTags, interceptBackPressed
 * or the menu methods, since they all call presenter; release ends the hot-tags request and any
 * open dialog.
 */
package com.solvilix.biz.studyroom.postwrite.view.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomTagList;
import com.solvilix.biz.studyroom.common.tag.TagViews;
import com.solvilix.biz.studyroom.postwrite.contract.PostWriteView;
import com.solvilix.biz.studyroom.postwrite.view.PostWriteScreen;
import com.solvilix.biz.studyroom.postwrite.widget.ContentItem;
import com.solvilix.biz.studyroom.postwrite.widget.ContentSerializer;
import com.solvilix.biz.studyroom.tagcreate.event.TagCreateEvent;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The post editor: the title, the paragraphs (text boxes, and the pictures picked from the phone,
 * each followed by a text box), the tags (chosen from the hot tags, removable), and for a repost
 * the reposted post above the comment. The toolbar's menu sends and adds a picture; leaving a new
 * post with text asks whether to keep it as a draft.
 */
public class StudyRoomPostWriteViewImpl extends SBMvpView<PostWriteView> implements PostWriteScreen {

    /**
     * Request code for the picture picker; handleActivityResult claims only results that carry it.
     */
    private static final int REQUEST_PICK_IMAGE = 5301;

    private final Activity activity;
    private final EditText titleView;
    private final LinearLayout itemsLayout;
    private final LinearLayout tagsLayout;
    private final TextView repostView;

    /**
     * Set by setPresenter; null until then, so every method that calls through it depends on that
     * call coming first.
     */
    private PostWriteView presenter;
    /**
     * Null until createOptionsMenu runs; setSendEnabled checks for that case.
     */
    private MenuItem sendItem;
    /**
     * Remembers the last setSendEnabled value so a menu created later starts in the same state.
     */
    private boolean sendEnabled = true;
    /**
     * Holds whichever dialog was shown last (tag chooser or draft prompt), so release can dismiss
     * it.
     */
    private AlertDialog dialog;
    private Subscription hotTagsSubscription;

    public StudyRoomPostWriteViewImpl(Activity activity) {
        super(activity);
        this.activity = activity;
        titleView = (EditText) activity.findViewById(R.id.et_studyroom_post_write_title);
        itemsLayout = (LinearLayout) activity.findViewById(R.id.layout_studyroom_post_write_items);
        tagsLayout = (LinearLayout) activity.findViewById(R.id.layout_studyroom_post_write_tags);
        repostView = (TextView) activity.findViewById(R.id.tv_studyroom_post_write_repost);
    }

    @Override
    public void setPresenter(PostWriteView presenter) {
        // The same object is handed to the base class as its model, so both layers talk to one
        // presenter.
        this.presenter = presenter;
        setModel(presenter);
    }

    @Override
    public void initView() {
        activity.findViewById(R.id.tv_studyroom_post_write_tags_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.editTags();
            }
        });
    }

    @Override
    public void release() {
        if (hotTagsSubscription != null) {
            hotTagsSubscription.unsubscribe();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public String getContentText() {
        return ContentSerializer.serialize(collectItems());
    }

    @Override
    public String getTitleText() {
        return titleView.getText().toString();
    }

    @Override
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void showContentItems(List<ContentItem> items) {
        // Rebuilding from scratch means a second call replaces the paragraphs instead of appending
        // to them.
        itemsLayout.removeAllViews();
        for (ContentItem item : items) {
            if (item.type == ContentItem.TYPE_IMAGE) {
                addImage(item);
            } else {
                addText(item.text);
            }
        }
        // Makes sure the last child is a text box, so there is always somewhere to type after a
        // trailing picture. For example, [text, image] becomes box, picture, empty box, and an
        // empty list becomes one empty box.
        if (itemsLayout.getChildCount() == 0 || !(itemsLayout.getChildAt(itemsLayout.getChildCount() - 1) instanceof EditText)) {
            addText("");
        }
    }

    @Override
    public void showRepost(StudyRoomPost post) {
        // A repost has no title of its own; the quoted line and one empty comment box replace the
        // title and any paragraphs.
        titleView.setVisibility(View.GONE);
        // A post without a user quotes an empty author, and a null digest becomes "" through
        // defaultString, so the line reads "//@N: D" or "//@: " at worst.
        String author = post.user != null ? post.user.nickname : "";
        repostView.setText("//@" + author + ": " + StringUtils.defaultString(post.digest));
        repostView.setVisibility(View.VISIBLE);
        itemsLayout.removeAllViews();
        addText("");
    }

    @Override
    public void refreshTags() {
        tagsLayout.removeAllViews();
        // Each chip's remove action edits the presenter's own list in place and then redraws every
        // chip, so the presenter and the chips stay in step.
        for (final StudyRoomTag tag : presenter.getTags()) {
            TagViews.addTag(activity, tagsLayout, tag, true, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.getTags().remove(tag);
                    refreshTags();
                }
            });
        }
    }

    /**
     * Offers the hot tags; the ones ticked become the post's tags (TagCreateEvent).
     */
    @Override
    public void showTagEditor(final List<StudyRoomTag> tags) {
        // The progress indicator is dismissed on both success and failure, so it never stays up
        // after the request ends.
        showProgress();
        // Kept so release can unsubscribe; once that happens neither onSuccess nor onFailure runs.
        hotTagsSubscription = StudyRoomService.getInstance(AppContextHolder.getContext()).fetchHotTags(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<StudyRoomTagList>() {
                    @Override
                    public void onSuccess(StudyRoomTagList data) {
                        dismissProgress();
                        chooseTags(data.objects, tags);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        dismissProgress();
                        showToast(error.getMessage());
                    }
                });
    }

    private void chooseTags(final List<StudyRoomTag> offered, List<StudyRoomTag> current) {
        // Works on a copy, so cancelling leaves the current tags untouched. Tags already chosen
        // but absent from the hot list stay in the copy.
        final List<StudyRoomTag> chosen = new ArrayList<StudyRoomTag>(current);
        String[] names = new String[offered.size()];
        boolean[] checked = new boolean[offered.size()];
        for (int i = 0; i < offered.size(); i++) {
            names[i] = offered.get(i).name;
            // Pre-ticks by contains, which relies on StudyRoomTag's equals.
            checked[i] = current.contains(offered.get(i));
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.biz_text_studyroom_post_write_tags)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which, boolean isChecked) {
                        // The contains check keeps a tag from being added twice if it is ticked
                        // again.
                        if (isChecked && !chosen.contains(offered.get(which))) {
                            chosen.add(offered.get(which));
                        } else if (!isChecked) {
                            chosen.remove(offered.get(which));
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Only OK publishes the choice; the event copies the list, and Cancel
                        // simply drops chosen.
                        EventBusHelper.postSticky(new TagCreateEvent(chosen));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void setSendEnabled(boolean enable) {
        sendEnabled = enable;
        if (sendItem != null) {
            sendItem.setEnabled(enable);
        }
    }

    /**
     * A new post with something written asks whether to keep it as a draft; other cases close.
     */
    @Override
    public boolean interceptBackPressed() {
        // Leaves the back press alone when the edit type isn't 1, or when the title is blank and
        // no paragraph holds anything. Whitespace-only boxes count as empty because collectItems
        // skips them.
        if (presenter.getEditType() != 1 || (getTitleText().trim().isEmpty() && collectItems().isEmpty())) {
            return false;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.biz_text_studyroom_post_write_keep_draft)
                .setPositiveButton(R.string.biz_text_studyroom_post_write_save_draft, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Saves the serialized HTML together with the title, then closes the
                        // screen; discarding clears the stored draft and closes too.
                        presenter.saveDraft(getContentText(), getTitleText());
                        close();
                    }
                })
                .setNegativeButton(R.string.biz_text_studyroom_post_write_drop_draft, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        presenter.clearDraft();
                        close();
                    }
                })
                .show();
        // Returns true while the dialog is up, so the caller must not finish the activity itself.
        return true;
    }

    /**
     * Picks a picture from the phone.
     */
    @Override
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void close() {
        activity.finish();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is left for the caller to handle.
        if (requestCode != REQUEST_PICK_IMAGE) {
            return false;
        }
        // A cancelled pick or a result with no URI changes nothing, but still returns true because
        // the result belonged to this request.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File file = copyToCache(data.getData());
            if (file != null) {
                // inJustDecodeBounds reads only the picture's width and height without loading its
                // pixels; they become the image item's size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                addImage(ContentItem.image(file.getAbsolutePath(), new Point(options.outWidth, options.outHeight)));
                // An empty box after the picture lets the user keep typing below it.
                addText("");
            } else {
                showToast(activity.getString(R.string.biz_text_studyroom_post_write_image_failed));
            }
        }
        return true;
    }

    private File copyToCache(Uri uri) {
        // The timestamp in the name keeps successive picks from overwriting each other's cache
        // files.
        File file = new File(activity.getCacheDir(), "studyroom_post_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // The resolver can return null for a URI; the caller then shows the failure toast.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            // A read or write error yields null, and the caller reports the failure.
            return null;
        } finally {
            // Close errors are ignored, since the copy result has already been decided by this
            // point.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.biz_actionbar_studyroom_post_write, menu);
        // Stored so that later setSendEnabled calls can reach the item.
        sendItem = menu.findItem(R.id.send);
        sendItem.setEnabled(sendEnabled);
        // A repost has only its comment: no pictures.
        menu.findItem(R.id.studyroom_post_write_image).setVisible(presenter.getEditType() != 3);
        return true;
    }

    @Override
    public boolean handleOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send) {
            // Sends the items themselves rather than HTML; empty boxes are already left out.
            presenter.sendPost(collectItems());
            return true;
        } else if (item.getItemId() == R.id.studyroom_post_write_image) {
            presenter.onPickImageClick();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Routes the toolbar's Up through onBackPressed, so it behaves like the back key.
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The paragraphs as written: the text boxes that hold text, and the pictures.
     */
    private List<ContentItem> collectItems() {
        // Keeps layout order and the text exactly as typed. For example, box "  ", picture, box
        // "hi" gives [image, text "hi"].
        List<ContentItem> items = new ArrayList<ContentItem>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                if (!text.trim().isEmpty()) {
                    items.add(ContentItem.text(text));
                }
            } else if (child.getTag() instanceof ContentItem) {
                items.add((ContentItem) child.getTag());
            }
        }
        return items;
    }

    private void addText(String text) {
        // Inflated against itemsLayout so it takes that parent's layout params, but attached only
        // by the addView below.
        EditText editText = (EditText) activity.getLayoutInflater()
                .inflate(R.layout.biz_item_studyroom_post_write_text, itemsLayout, false);
        editText.setText(text);
        itemsLayout.addView(editText);
    }

    private void addImage(final ContentItem item) {
        final ImageView imageView = (ImageView) activity.getLayoutInflater()
                .inflate(R.layout.biz_item_studyroom_post_write_image, itemsLayout, false);
        // The tag is how collectItems turns the view back into its ContentItem.
        imageView.setTag(item);
        ImageLoader.loadImage(activity, imageView, item.path);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press removes only the picture, which can leave two text boxes next to
                // each other; that still collects correctly.
                itemsLayout.removeView(imageView);
                return true;
            }
        });
        itemsLayout.addView(imageView);
    }
}
