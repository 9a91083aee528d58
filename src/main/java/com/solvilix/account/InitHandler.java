package com.solvilix.account;

import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;

/**
 * What runs once the user is known: each module sets itself up and opens its home screen.
 */
public abstract class InitHandler<T extends APIClient> {

    protected final SolvilixActivity<T> mContext;

    public InitHandler(SolvilixActivity<T> context) {
        mContext = context;
    }

    public abstract void init();
}
