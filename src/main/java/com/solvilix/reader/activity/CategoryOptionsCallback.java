/*
 * Turns the server's id-to-name object into Category items and has the activity render them,
 * passing along the user's current category for checking. Either outcome hides the loading
 * indicator.
 */
package com.solvilix.reader.activity;

import com.google.gson.JsonElement;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.reader.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every category, sent as an object of id to name, e.g. {"3": "CET4"}; rendered with the user's
 * category checked.
 */
class CategoryOptionsCallback extends DataResponseHandler {

    private final WordFilterActivity activity;
    private final Category category;

    CategoryOptionsCallback(WordFilterActivity activity, Category category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onSuccess(int statusCode, JsonElement data) {
        activity.hideIndicatorLoading();
        List<Category> categories = new ArrayList<Category>();
        // Null or non-object data yields an empty list, which is still rendered.
        if (data != null && data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                Category item = new Category();
                // Each key must be a decimal integer and each value a string primitive, or
                // parseInt or getAsString throws. For example, "7": "x" gives category 7 named x.
                item.category = Integer.parseInt(entry.getKey());
                item.name = entry.getValue().getAsString();
                categories.add(item);
            }
        }
        activity.renderCategories(categories, category);
    }

    @Override
    public void onFailure(ModelResponseException e, JsonElement response) {
        activity.hideIndicatorLoading();
        if (!activity.handleCommonException(e)) {
            activity.showToast(e.getMessage());
        }
    }
}
