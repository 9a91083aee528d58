/*
 * Lists replied feedback items held by the notification service and leaves it to a subclass to
 * decide what opening one does. onStart binds to NotificationService. Once connected, the
 * service's FeedbackHelper is read and its items are copied into a FeedbackAdapter set on the list
 * with id list. onStop unbinds. A tap removes the item from the helper by id and passes it to the
 * abstract readFeedback, while the subclass also supplies the row layout.
 */
package com.solvilix.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvilix.R;
import com.solvilix.app.BaseActivityHelper;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public abstract class FeedbackListActivityHelper<T extends APIClient> extends BaseActivityHelper<T>
{
    private NotificationServiceConnection mConnection = new NotificationServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            super.onServiceConnected(className, service);
            mHelper = mService.getFeedbackHelper();
            // A new connection follows each onStart binding, so the list is rebuilt from whatever
            // items the helper holds at that moment.
            update();
        }
    };

    /**
     * mHelper and mAdapter stay null until the service connects; readFeedback uses both.
     */
    FeedbackHelper mHelper;
    ListView mListView;
    FeedbackAdapter mAdapter;

    public FeedbackListActivityHelper(SolvilixActivity<T> activity)
    {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readFeedback(position);
            }
        });
    }

    private class FeedbackAdapter extends BaseAdapter
    {
        class ViewHolder
        {
            TextView mContent;
            TextView mDate;
        }

        /**
         * input reads the timestamp text in each item. output writes year.month.day and then a
         * 12-hour time with an AM/PM marker. The US locale keeps the marker text independent of
         * the device language.
         */
        private SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        private SimpleDateFormat output = new SimpleDateFormat("yyyy.MM.dd / hh.ma", Locale.US);

        ArrayList<JsonObject> data;

        public FeedbackAdapter(ArrayList<JsonObject> data)
        {
            // The list is copied, so later changes to the helper's map, such as a consume on tap,
            // do not change what this adapter shows until update builds a new adapter.
            this.data = new ArrayList<JsonObject>(data);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public JsonObject getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; feedback ids are read from each item's id field instead.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                // Rows come from the subclass layout, which must contain views with ids content
                // and last_modify_time, or the setText calls below fail on null.
                view = getLayoutInflater().inflate(getListItemLayout(), null);

                holder = new ViewHolder();
                holder.mContent = (TextView) view.findViewById(R.id.content);
                holder.mDate = (TextView) view.findViewById(R.id.last_modify_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            JsonObject item = getItem(position);
            holder.mContent.setText(item.getAsJsonPrimitive("content").getAsString());
            try {
                // If parsing fails, the exception is only printed and the row still shows its
                // content.
                holder.mDate.setText(output.format(input.parse(item.getAsJsonPrimitive("last_modify_time").getAsString())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    abstract public int getListItemLayout();
    abstract public void readFeedback(int position, JsonObject item);

    /**
     * Consumes by the item's id rather than by position, then hands both to the subclass. The row
     * stays visible because the adapter holds its own copy.
     */
    private void readFeedback(int position)
    {
        JsonObject item = mAdapter.getItem(position);
        mHelper.consume(item.get("id").getAsInt());
        readFeedback(position, item);
    }

    private void update()
    {
        // A fresh adapter snapshot replaces the old one on every connection.
        mAdapter = new FeedbackAdapter(mHelper.toList());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart()
    {
        // Binding here and unbinding in onStop gives one connection per visible period.
        Intent startIntent = new Intent(c, NotificationService.class);
        bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop()
    {
        if (mConnection.isBound())
            unbindService(mConnection);
    }
}
