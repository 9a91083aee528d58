/*
 * Handles the response for the user's current category. On start it shows the loading indicator,
 * on success it hands the category to the activity to fetch all options, and on failure it hides
 * the indicator and reports the error.
 */
package com.solvilix.reader.activity;

import com.google.gson.JsonElement;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.model.Category;

/**
 * The user's current category; the list of all categories is fetched next.
 */
class CategoryListCallback extends ModelResponseHandler<Category> {

    private final WordFilterActivity activity;

    CategoryListCallback(WordFilterActivity activity, Class<Category> clazz) {
        super(clazz);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.showIndicatorLoading();
    }

    @Override
    public void onSuccess(int statusCode, Category category) {
        // The indicator is left showing here; CategoryOptionsCallback hides it on either outcome.
        activity.loadCategoryOptions(category);
    }

    @Override
    public void onFailure(ModelResponseException e, JsonElement response) {
        activity.hideIndicatorLoading();
        if (!activity.handleCommonException(e)) {
            activity.showToast(e.getMessage());
        }
    }
}
