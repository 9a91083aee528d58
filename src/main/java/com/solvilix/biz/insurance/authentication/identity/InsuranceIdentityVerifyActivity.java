/*
 * Hosts insurance identity verification by wiring an IdentityVerifyViewImpl to an
 * IdentityVerifyPresenterImpl and forwarding the mobile number from the launch intent. Two image
 * requests come back through onActivityResult and go to the presenter as the first or second
 * image. The presenter is attached and initialised before it gets the number, reloads in
 * onRestart, and is destroyed in onDestroy, after which CacheUtil is cleared.
 */
package com.solvilix.biz.insurance.authentication.identity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.utils.CacheUtil;
import com.solvilix.biz.insurance.ImagePickActivity;
import com.solvilix.biz.insurance.authentication.identity.presenter.IdentityVerifyPresenterImpl;
import com.solvilix.biz.insurance.authentication.identity.view.IdentityVerifyView;
import com.solvilix.biz.insurance.authentication.identity.view.impl.IdentityVerifyViewImpl;

public class InsuranceIdentityVerifyActivity extends BizActivity {

    private IdentityVerifyView view;
    private com.solvilix.biz.insurance.authentication.identity.presenter.IdentityVerifyPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_insurance_identity_verify);

        view = new IdentityVerifyViewImpl(this, findViewById(R.id.container));
        presenter = new IdentityVerifyPresenterImpl();
        // Order matters here: attach, then init, then pass the number, so the presenter holds its
        // view before any setup call.
        presenter.attachView(view);
        presenter.init();

       // Read with the same key that createIntent writes; it is null if the activity was started
       // without that extra.
       String mobile = getIntent().getStringExtra("mobile_phone_number");
       presenter.setMobilePhoneNumber(mobile);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads each time the screen becomes visible again after being stopped, for example on
        // return from the image picker.
        presenter.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 delivers the first image and request 18 the second. Only result code
        // RESULT_IMAGE is handled, and a missing image_uri is ignored.
        if (requestCode == 17 && resultCode == ImagePickActivity.RESULT_IMAGE) {
            Uri uri = data.getParcelableExtra("image_uri");
            if (uri != null) {
                presenter.handleFirstImage(uri);
            }
        } else if (requestCode == 18 && resultCode == ImagePickActivity.RESULT_IMAGE) {
            Uri uri = data.getParcelableExtra("image_uri");
            if (uri != null) {
                presenter.handleSecondImage(uri);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        CacheUtil.clear();
    }

    public static Intent createIntent(Context context, String mobilePhoneNumber) {
        Intent intent = new Intent(context, InsuranceIdentityVerifyActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance and removes the activities
        // above it, rather than stacking a second copy of this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mobile_phone_number", mobilePhoneNumber);
        return intent;
    }
}
