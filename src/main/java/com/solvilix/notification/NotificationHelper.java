/*
 * Base for notification stores. It keeps fetched JSON items in a SparseArray keyed by integer id,
 * which subclasses fill in update and callers read or remove. The consume methods remove what they
 * return, so each item is handed out once unless a later fetch stores it again.
 */
package com.solvilix.notification;

import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.solvilix.http.APIClient;

import java.util.ArrayList;

public abstract class NotificationHelper
{
    public static interface Callback {
        public void onUpdate(NotificationHelper helper);
    }

    protected SparseArray<JsonObject> mMap;
    protected Callback mCallback;

    public NotificationHelper(Callback callback)
    {
        mMap = new SparseArray<JsonObject>();
        mCallback = callback;
    }

    public SparseArray<JsonObject> getMap()
    {
        return mMap;
    }

    public int getSize()
    {
        return mMap.size();
    }

    /**
     * Values come out in ascending id order, because SparseArray keeps its keys sorted.
     */
    public ArrayList<JsonObject> toList()
    {
        ArrayList<JsonObject> result = new ArrayList<JsonObject>(getSize());
        for(int i = 0; i < mMap.size(); i++) {
            result.add(mMap.valueAt(i));
        }
        return result;
    }

    /**
     * Returns null and changes nothing when the id is absent.
     */
    public JsonObject consume(int id)
    {
        JsonObject item = mMap.get(id);
        if (item != null) {
            mMap.delete(id);
        }
        return item;
    }

    /**
     * Removes and returns the item with the smallest id: with ids 3 and 7 stored, 3 comes out
     * first. Returns null when the map is empty.
     */
    public JsonObject consumeNext()
    {
        JsonObject item = null;
        if (getSize() > 0) {
            item = mMap.valueAt(0);
            if (item != null) {
                mMap.delete(mMap.keyAt(0));
            }
        }
        return item;
    }

    public ArrayList<JsonObject> consumeAll()
    {
        // The list is built before clear, so the returned items outlive the clear.
        ArrayList<JsonObject> result = toList();
        mMap.clear();
        return result;
    }

    abstract public void update(APIClient client);
}
