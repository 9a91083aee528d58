/*
 * Handles the response to switching the user's category. On success it records the change and sets
 * the activity result; on failure it reports the error and leaves the result untouched.
 */
package com.solvilix.reader.activity;

import com.google.gson.JsonElement;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.model.Category;

/**
 * The server switched the user's category: the result tells the reader to mark words again.
 */
class CategoryWordsCallback extends ModelResponseHandler<Category> {

    private final WordFilterActivity activity;

    CategoryWordsCallback(WordFilterActivity activity, Class<Category> clazz) {
        super(clazz);
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Category category) {
        activity.dismissProgressDialog();
        activity.categoryChanged = true;
        // The result reflects both changes made on this screen. If the switch was changed as well,
        // RESULT_BOTH_CHANGED is set, otherwise RESULT_CATEGORY_CHANGED; a later success
        // overwrites the earlier result.
        if (activity.switchChanged) {
            activity.setResult(WordFilterActivity.RESULT_BOTH_CHANGED);
        } else {
            activity.setResult(WordFilterActivity.RESULT_CATEGORY_CHANGED);
        }
    }

    @Override
    public void onFailure(ModelResponseException e, JsonElement response) {
        activity.dismissProgressDialog();
        if (!activity.handleCommonException(e)) {
            activity.showToast(e.getMessage());
        }
    }
}
