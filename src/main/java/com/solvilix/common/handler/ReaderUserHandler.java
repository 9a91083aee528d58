/*
 * Binds the account user handler to ReaderClient activities and only forwards the activity to
 * UserHandler's constructor.
 */
package com.solvilix.common.handler;

import com.solvilix.account.UserHandler;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.reader.ReaderClient;

@SuppressWarnings("unused")
public class ReaderUserHandler extends UserHandler<ReaderClient> {

    public ReaderUserHandler(SolvilixActivity<ReaderClient> ctx) {
        super(ctx);
    }
}
