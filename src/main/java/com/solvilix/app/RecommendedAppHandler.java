/*
 * Fetches the recommended-app list through the activity's API client and caches the raw JSON in
 * the private preferences file SBPrefsFile. It parses that JSON back into App objects on demand.
 */
package com.solvilix.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.model.App;
import com.solvilix.model.Model;

import java.util.List;

public class RecommendedAppHandler<T extends APIClient> extends DataResponseHandler {

    private SolvilixActivity<T> mActivity;
    private static final String RECOMMENDED_APP_KEY = "RECOMMENDED_APP_KEY";

    public RecommendedAppHandler(SolvilixActivity<T> activity) {
        mActivity = activity;
    }

    public void load() {
        // Passes this handler, so onSuccess below receives the response.
        mActivity.getClient().displayAndroid(mActivity, this);
    }

    @Override
    public void onSuccess(int statusCode, JsonElement element) {
        // Save com.solvilix app recommended data
        SharedPreferences settings = mActivity.getSharedPreferences("SBPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the whole JSON text, replacing any earlier copy; commit writes it synchronously.
        editor.putString(RECOMMENDED_APP_KEY, element.toString());
        editor.commit();
    }

    private static String loadRecommendedAppsString(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SBPrefsFile", 0);
        // The "[]" default lets the parse yield an empty list until a successful load has saved
        // data.
        return preferences.getString(RECOMMENDED_APP_KEY, "[]");
    }

    public static List<App> loadRecommendedApps(Context context) {
        String jsonString = loadRecommendedAppsString(context);
        return Model.fromJsonToList(jsonString, App.class);
    }
}
