package com.solvilix.app;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.solvilix.biz.common.BizActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;

/**
 * A screen of the older core: it talks to the server through a loopj client of type T and
 * handles the session and failure statuses that client reports.
 */
public abstract class BaseActivity<T extends APIClient> extends BizActivity {

    protected T mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = getClient();
    }

    public abstract T getClient();

    public abstract void onLogout();

    public abstract void onRequestLogin();

    public abstract void home(String action);

    public abstract void networkFailure();

    public abstract void serverFailure();

    /**
     * 404 opens the server failure screen and the client's network codes (0xFF0000, 0xF0000) the
     * network one; true when the status was handled that way.
     */
    public boolean handleCommonException(ModelResponseException exp) {
        dismissProgressDialog();
        if (exp.getStatusCode() == 404) {
            serverFailure();
            return true;
        } else if (exp.getStatusCode() == ModelResponseException.NETWORK_ERROR
                || exp.getStatusCode() == ModelResponseException.NETWORK_TIMEOUT) {
            networkFailure();
            return true;
        }
        return false;
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    protected void d(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }
}
