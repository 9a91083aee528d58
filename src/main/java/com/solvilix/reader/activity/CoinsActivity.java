/*
 * Shows the user's coin balances. On creation it renders an HTML intro and asks the server for the
 * account, then fills three text views with the total, prize and charge balances. The options menu
 * carries a custom charge button that opens ChargeActivity and closes this screen.
 */
package com.solvilix.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.UserAccount;
import com.solvilix.reader.R;

@SuppressLint("NewApi")
public class CoinsActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CoinsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView intro = (TextView)findViewById(R.id.intro_coins);
        // fromHtml lets the string resource carry markup that the TextView renders as styled text.
        intro.setText(Html.fromHtml(getString(R.string.intro_coins)));

        queryUserAccount();
    }

    private void queryUserAccount() {
        showProgressDialog();

        // Both callbacks dismiss the progress dialog first; a failure goes to the shared handler
        // and leaves the balance views untouched.
        mClient.userAccount(this, new ModelResponseHandler<UserAccount>(UserAccount.class) {

            @Override
            public void onSuccess(int status, UserAccount model) {
                dismissProgressDialog();

                TextView balance = (TextView)findViewById(R.id.balance);
                TextView pBalance = (TextView)findViewById(R.id.prize_balance);
                TextView cBalance = (TextView)findViewById(R.id.charge_balance);

                // Integer.toString is needed because TextView.setText(int) would treat the number
                // as a resource id.
                balance.setText(Integer.toString(model.balance));
                pBalance.setText(Integer.toString(model.prizeBalance));
                cBalance.setText(Integer.toString(model.chargeBalance));
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                dismissProgressDialog();
                handleCommonException(e);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coins, menu);

        MenuItem item = menu.findItem(R.id.charge);
        // The item gets a custom action view, so taps reach charge() through this listener instead
        // of onOptionsItemSelected.
        MenuItemCompat.setActionView(item, buildRightButton(R.string.name_charge, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                charge();
            }
        }));

        return true;
    }


    protected void charge() {
        Intent i = new Intent(this, ChargeActivity.class);
        startActivity(i);
        // Finishing here means leaving the charge screen does not come back to this one.
        finish();
    }
}
