/*
 * Lets the user enter a note and check in. A click on the check-in button sends the note text
 * through the API client. On success, the new check-in id, read from the response's "id" field, is
 * passed to the hosting activity, which must implement FragmentHolder. A failure goes first to the
 * base class's common handler, and only an exception that handler does not take is shown as a
 * toast with its message.
 */
package com.solvilix.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

public class CheckinFragment extends BaseFragment<APIClient> {

    public interface FragmentHolder {

        void onCheckinSuccess(int checkinId);
    }

    private FragmentHolder mHolder;

    private EditText mUserNote;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHolder = (FragmentHolder)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentHolder");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_fragment_checkin, container, false);

        mUserNote = (EditText)v.findViewById(R.id.user_note);

        v.findViewById(R.id.checkin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkin();
            }
        });

        return v;
    }

    private void checkin() {
        // The note is sent as typed, including an empty string if nothing was entered.
        String ctn = mUserNote.getText().toString();

        mClient.checkin(getActivity(), ctn, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement contents) {
                // This expects the response body to be an object with an integer "id"; any other
                // shape makes the Gson accessors throw here.
                mHolder.onCheckinSuccess(
                        contents.getAsJsonObject().get("id").getAsInt());
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement contents) {
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }
}
