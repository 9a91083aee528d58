/*
 * Shows pending broadcast messages once the notification service is bound. onCreate binds to
 * NotificationService. When the connection reports the service, this class takes the service's
 * BroadcastHelper and drains every stored item into TextViews appended to the layout with id root,
 * rendering each item's content as HTML. onDestroy unbinds only if the connection reports it is
 * still bound.
 */
package com.solvilix.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvilix.R;
import com.solvilix.app.BaseActivityHelper;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;

import java.util.ArrayList;

public class BroadcastActivityHelper<T extends APIClient> extends BaseActivityHelper<T>
{
    private NotificationServiceConnection mConnection = new NotificationServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            super.onServiceConnected(className, service);
            mBroadcastHelper = mService.getBroadcastHelper();
            // update is called only from here, right after mBroadcastHelper is assigned, so it is
            // not null when update reads it.
            update();
        }
    };

    private BroadcastHelper mBroadcastHelper;

    public BroadcastActivityHelper(SolvilixActivity<T> activity)
    {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Intent startIntent = new Intent(c, NotificationService.class);
        bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void update()
    {
        // consumeAll empties the helper's map, so each item is shown once and is then gone from
        // the helper the service hands out.
        ArrayList<JsonObject> items = mBroadcastHelper.consumeAll();
        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        for (JsonObject item : items) {
            TextView line = (TextView) getLayoutInflater().inflate(R.layout.broadcast_item, null);
            // Without this, anchors in the HTML render as links but do nothing when tapped.
            line.setMovementMethod(LinkMovementMethod.getInstance());
            // Each item must hold a string content field, otherwise get returns null and
            // getAsString throws.
            line.setText(Html.fromHtml(item.get("content").getAsString()));
            root.addView(line);
        }
    }

    @Override
    public void onDestroy()
    {
        // Guarding on isBound keeps unbindService from being called for a connection that never
        // bound.
        if (mConnection.isBound()) {
            unbindService(mConnection);
            mBroadcastHelper = null;
        }
    }
}
