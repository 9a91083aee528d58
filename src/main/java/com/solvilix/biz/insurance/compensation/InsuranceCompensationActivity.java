/*
 * Hosts the compensation screen by pairing a presenter with a view implementation built on this
 * activity, then loading data for the insurance id from the intent. The presenter is attached,
 * initialised and asked to load in onCreate, and it is detached in onDestroy. It also receives
 * each captured or picked image URI from onActivityResult.
 */
package com.solvilix.biz.insurance.compensation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.insurance.ImagePickActivity;

public class InsuranceCompensationActivity extends BizActivity {

    private com.solvilix.biz.insurance.compensation.presenter.InsuranceCompensationPresenter presenter;
    private com.solvilix.biz.insurance.compensation.view.impl.InsuranceCompensationViewImpl view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_compensation);

        // Null when the activity is started without going through createIntent().
        String insuranceId = getIntent().getStringExtra("insurance_id");
        presenter = new com.solvilix.biz.insurance.compensation.presenter.impl.InsuranceCompensationPresenterImpl();
        view = new com.solvilix.biz.insurance.compensation.view.impl.InsuranceCompensationViewImpl(this);
        // Attach, init and load run in this order, and the detach in onDestroy ends the pairing.
        presenter.attachView(view);
        presenter.init();

        presenter.loadCompensation(insuranceId);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    /**
     * Stores the id under the same key that onCreate reads back.
     */
    public static Intent createIntent(Context context, String insuranceId){
        Intent intent = new Intent(context, InsuranceCompensationActivity.class);
        intent.putExtra("insurance_id", insuranceId);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 33 is a photo capture and request 34 is a local image pick. Both expect result
        // code RESULT_IMAGE and an "image_uri" extra.
        if (requestCode == 33 && resultCode == ImagePickActivity.RESULT_IMAGE){
            // A result without an "image_uri" extra gives null and is ignored.
            Uri photoUri = data.getParcelableExtra("image_uri");
            if (photoUri != null){
                presenter.onPhotoTaken(photoUri);
            }
        }else if (requestCode == 34 && resultCode == ImagePickActivity.RESULT_IMAGE){
            // Same rule as the photo branch: a missing URI means the presenter is not called.
            Uri imageUri = data.getParcelableExtra("image_uri");
            if (imageUri != null){
                presenter.onLocalImageChosen(imageUri);
            }
        }
    }
}
