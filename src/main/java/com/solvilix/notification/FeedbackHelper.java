/*
 * Fetches replied feedback through APIClient.feedbackReplied and stores each item in the inherited
 * id-keyed map; update only delegates to that fetch. On success, failure and cancellation alike
 * the callback, if set, gets onUpdate. A listener therefore hears back once per fetch whatever the
 * outcome.
 */
package com.solvilix.notification;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

import java.util.Iterator;

public class FeedbackHelper extends NotificationHelper
{
    public FeedbackHelper(Callback callback)
    {
        super(callback);
    }

    @Override
    public void update(APIClient client)
    {
        fetchFeedback(client);
    }

    public void fetchFeedback(APIClient client)
    {

        // The response must be a JSON array of objects each carrying an integer id; anything else
        // makes the Gson getters throw.
        client.feedbackReplied(null, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement response) {
                JsonArray notifications = response.getAsJsonArray();
                Iterator<JsonElement> it = notifications.iterator();
                while (it.hasNext()) {
                    JsonObject item = it.next().getAsJsonObject();
                    int id = item.get("id").getAsInt();
                    // The item is stored under its id, so a repeated id replaces the earlier item
                    // instead of adding a second one.
                    mMap.append(id, item);
                }

                if (mCallback != null)
                    mCallback.onUpdate(FeedbackHelper.this);
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                // Stored items are left as they were on failure; only the listener is told.
                error.printStackTrace();
                if (mCallback != null)
                    mCallback.onUpdate(FeedbackHelper.this);
            }

            @Override
            public void onCancel() {
                if (mCallback != null)
                    mCallback.onUpdate(FeedbackHelper.this);
            }
        });
    }
}
