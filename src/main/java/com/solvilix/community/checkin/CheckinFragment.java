/*
 * Fragment with a single check-in button. A tap shows a progress dialog and sends a check-in
 * request with an empty string argument; on success it tells the host activity through
 * FragmentHolder. Failures go to the shared exception handler or a toast.
 */
package com.solvilix.community.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.R;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

public class CheckinFragment extends BaseFragment<APIClient> {

    /**
     * Must be implemented by any activity hosting this fragment; it is told when a check-in
     * succeeds.
     */
    public interface FragmentHolder {
        void onCheckinSuccess();
    }

    public static CheckinFragment newInstance(){
        return new CheckinFragment();
    }

    private FragmentHolder mHolder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the host activity does not implement
        // FragmentHolder.
        mHolder = (FragmentHolder) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.community_fragment_checkin, container, false);
        root.findViewById(R.id.checkin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkin();
            }
        });
        return root;
    }

    private void checkin() {
        showProgressDialog();
        mClient.checkin(getActivity(), "", new DataResponseHandler() {
            @Override
            public void onSuccess(int i, JsonElement responseData) {
                mHolder.onCheckinSuccess();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement responseData) {
                if (!handleCommonException(e))
                    showToast(e.getMessage());
            }
        });
    }
}
