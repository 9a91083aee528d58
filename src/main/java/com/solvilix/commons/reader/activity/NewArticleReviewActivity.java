/*
 * Lets the user write or edit their review of one article: onCreate loads any existing review into
 * the editor, and the publish item posts the trimmed text. After a successful post it fetches the
 * saved review again and returns it as JSON under NEW_ARTICLE_REVIEW_PUBLISH_REVIEW with
 * RESULT_CODE_NEW_ARTICLE_REVIEW_PUBLISHED, which ArticleReviewActivity adds to the top of its
 * list. Touches released outside the focused text field close the soft keyboard.
 */
package com.solvilix.commons.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solvilix.commons.reader.model.ArticleReview;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.commons.R;
import com.solvilix.widget.IndicatorWrapper;

public class NewArticleReviewActivity extends ReadingBaseActivity {

    /**
     * Extra key under which the published review travels back as JSON.
     */
    public static final String NEW_ARTICLE_REVIEW_PUBLISH_REVIEW = "review";
    /**
     * ArticleReviewActivity starts this screen with this code and checks it, together with the
     * result code below, in onActivityResult.
     */
    public static final int REQUEST_CODE_NEW_ARTICLE_REVIEW_PUBLISH = 101;
    public static final int RESULT_CODE_NEW_ARTICLE_REVIEW_PUBLISHED = 1001;
    public static final int NEW_ARTICLE_REVIEW_CANCLED = 0;
    
    private IndicatorWrapper mIndicatorWrapper;
    private EditText reviewContent;
    private long articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_article_review);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read as a long, matching createIntent; a missing extra gives -1.
        articleId = getIntent().getLongExtra("articleId", -1);
        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        reviewContent = (EditText) findViewById(R.id.content);
        fetchMyArticleReview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_new_article_review, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs before normal dispatch, so the touch still reaches the views.
        hideSoftKeyboard(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.publish) {
            publish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    public void fetchMyArticleReview() {
        showIndicator();
        mClient.myArticleReview(this, articleId, new ModelResponseHandler<ArticleReview>(ArticleReview.class) {
            @Override
            public void onSuccess(int statusCode, ArticleReview model) {
                // Only non-blank existing text is shown, with the cursor placed at its end.
                if (model != null && model.review != null && model.review.trim().length() > 0) {
                    reviewContent.setText(model.review.trim());
                    reviewContent.setSelection(model.review.trim().length());
                }
                dismissIndicator();
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement responseData) {
                if (!handleCommonException(exception)) {
                    showToast(exception.getMessage());
                }
                dismissIndicator();
            }
        });
    }

    /**
     * Called after a post succeeds so the returned review carries the server's saved fields, not
     * just the typed text.
     */
    public void fetchPublishedReview() {
        mClient.myArticleReview(this, articleId, new ModelResponseHandler<ArticleReview>(ArticleReview.class) {
            @Override
            public void onSuccess(int statusCode, ArticleReview model) {
                // The screen closes and returns a result only when a non-blank review comes back.
                if (model != null && model.review != null && model.review.trim().length() > 0) {
                    dismissProgressDialog();
                    Intent intent = new Intent();
                    String reviewStr = new Gson().toJson(model);
                    intent.putExtra(NEW_ARTICLE_REVIEW_PUBLISH_REVIEW, reviewStr);
                    setResult(RESULT_CODE_NEW_ARTICLE_REVIEW_PUBLISHED, intent);
                    showToast(R.string.article_review_publish_success);
                    finish();
                }
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement responseData) {
                if (!handleCommonException(exception)) {
                    showToast(exception.getMessage());
                }
                dismissProgressDialog();
            }

        });
    }

    private void publish() {
        String content = reviewContent.getText().toString();
        // Blank or whitespace-only text is refused with a toast and nothing is sent.
        if (content != null && content.trim().length() != 0) {
            showProgressDialog();
            mClient.publishArticleReview(this, articleId, content.trim(), new DataResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JsonElement data) {
                    fetchPublishedReview();

                }

                @Override
                public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                    if (!handleCommonException(exception)) {
                        dismissProgressDialog();
                        // Status 1 or 401 shows the server's own message; other errors show the
                        // generic publish-failure text.
                        if (exception.getStatusCode() == 1 || exception.getStatusCode() == 401) {
                            showToast(exception.getMessage());
                        } else {
                            showToast(R.string.article_review_publish_failure);
                        }
                    }
                }
            });
        } else {
            showToast(R.string.content_empty);
        }
    }

    public void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }

    public void dismissIndicator() {
        mIndicatorWrapper.hideIndicator();
    }
    

    private void hideSoftKeyboard(MotionEvent ev) {
        View w = getCurrentFocus();
        if (w == null || !(w instanceof EditText)) {
            return;
        }
        // Converts the raw screen point into the view's parent coordinates: x = rawX + left −
        // screen left. For a field at left 20 drawn at screen x 40, a raw x of 10 gives −10, left
        // of the field, so the keyboard closes.
        int[] scrcoords = new int[2];
        w.getLocationOnScreen(scrcoords);
        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
        float y = ev.getRawY() + w.getTop() - scrcoords[1];
        // Acts only on ACTION_UP outside the field's bounds; taps inside keep the keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_UP
                && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                        .getBottom())) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

        }
    }

    public static Intent createIntent(Context context, long articleId) {
        Intent intent = new Intent(context, NewArticleReviewActivity.class);
        intent.putExtra("articleId", articleId);
        return intent;
    }
    
}
