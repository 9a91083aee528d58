/*
 * Hosts one of three message panels, chosen by the "type" int extra. onCreate and onNewIntent read
 * that extra and call renderPanel. renderPanel sets the action bar title and puts a
 * BroadcastFragment, FeedbackFragment or ShortMessageFragment into the container; an unknown type
 * leaves the container as it is. The same type decides in onCreateOptionsMenu which of the two
 * action bar items is shown. The static builders put the matching type on an intent for a given
 * class, and the class itself is abstract and implements both fragments' host interfaces.
 */
package com.solvilix.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.common.activity.CommonBaseActivity;
import com.solvilix.biz.feedback.NewFeedbackActivity;
import com.solvilix.community.activity.NewSMSActivity;

public abstract class MessageActivity extends CommonBaseActivity implements BroadcastFragment.BroadcastTabSwitch,
        FeedbackFragment.FeedbackTabSwitch {
    /**
     * Current panel type: one of the constants below, or MESSAGE_TYPE_UNKNOWN when the extra is
     * missing.
     */
    private int type;
    private static final int MESSAGE_TYPE_BROADCAST = 1;
    private static final int MESSAGE_TYPE_FEEDBACK = 2;
    private static final int MESSAGE_TYPE_SHORT_MESSAGE = 3;
    private static final int MESSAGE_TYPE_UNKNOWN = -1;

    private MenuItem feedbackItem;
    private MenuItem shortMessageItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        type = getIntent().getIntExtra("type", MESSAGE_TYPE_UNKNOWN);
        renderPanel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's type picks the panel and the menu item.
        type = intent.getIntExtra("type", MESSAGE_TYPE_UNKNOWN);
        // Invalidating the menu makes onCreateOptionsMenu run again, so the visible item follows
        // the new type.
        supportInvalidateOptionsMenu();
        renderPanel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_message, menu);
        feedbackItem = menu.findItem(R.id.feedback);
        shortMessageItem = menu.findItem(R.id.short_message);
        // Both items start hidden, so at most the one for the current type becomes visible;
        // broadcast and unknown types show neither.
        feedbackItem.setVisible(false);
        shortMessageItem.setVisible(false);
        if (type == MESSAGE_TYPE_FEEDBACK) {
            feedbackItem.setVisible(true);
        }

        if (type == MESSAGE_TYPE_SHORT_MESSAGE) {
            shortMessageItem.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.feedback) {
            startActivity(new Intent(this, NewFeedbackActivity.class));
        }

        if (item.getItemId() == R.id.short_message) {
            startActivity(new Intent(this, NewSMSActivity.class));
        }

        // Every selection, handled here or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void renderPanel() {

        Fragment fragment = null;
        switch (type) {
            case MESSAGE_TYPE_BROADCAST:
                getSupportActionBar().setTitle("广播");
                fragment = new BroadcastFragment();
                break;

            case MESSAGE_TYPE_FEEDBACK:
                getSupportActionBar().setTitle("反馈");
                fragment = new FeedbackFragment();
                break;

            case MESSAGE_TYPE_SHORT_MESSAGE:
                getSupportActionBar().setTitle("消息");
                fragment = new ShortMessageFragment();
                break;

            default:
                break;

        }

        // With an unknown type nothing is committed, and any fragment already in the container
        // stays.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.replace(R.id.container, fragment);
            // commitAllowingStateLoss lets the replacement go through even after state was saved,
            // though it is lost if the activity is restored from that saved state.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * clazz must be a concrete subclass, since this class is abstract.
     */
    public static Intent innerCreateBroadcastIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("type", MESSAGE_TYPE_BROADCAST);
        return intent;
    }

    public static Intent innerCreateFeedbackIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("type", MESSAGE_TYPE_FEEDBACK);
        return intent;
    }

    public static Intent innerCreateShortMessageIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("type", MESSAGE_TYPE_SHORT_MESSAGE);
        return intent;
    }
}
