/*
 * Submits a make-up check-in for a past date and then shows the result screen. The date, streak
 * day count and task list arrive as intent extras; createIntent serializes the tasks to JSON and
 * onCreate parses them back. On success, the server's id and share URL are combined with those
 * local values into a Checkin, which is shown in a CheckedFragment. On failure, an error toast
 * appears unless the common handler takes the error.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.model.Checkin;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.model.Model;

import java.util.ArrayList;
import java.util.List;

public class CheckinMakeUpActivity extends CommunityBaseActivity {
	private int checkinMakeupDays = 0;
	/**
	 * Never changed here, so the request sends an empty note.
	 */
	private String checkinMakeupUserNote = "";
	private List<Checkin.Task> checkinMakeupTasks = new ArrayList<Checkin.Task>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.community_checkin);
		getSupportActionBar().setTitle("打卡成功");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// 0 if the extra is missing.
		checkinMakeupDays = getIntent().getIntExtra("numCheckinDays", 0);
		checkinMakeupTasks = Model.fromJsonToList(getIntent().getStringExtra("tasks"), Checkin.Task.class);
		
		checkinMakeup();
	}

	private void checkinMakeup() {
        String date = getIntent().getStringExtra("date");
		showProgressDialog();
		mClient.checkinMakeup(this, date, checkinMakeupUserNote,
			new DataResponseHandler() {
				@Override public void onSuccess(int status, JsonElement data) {
					dismissProgressDialog();
                    // The response must be a JSON object holding id and share_url. Only these two
                    // values come from the server; the rest is filled locally.
                    long checkinId  = data.getAsJsonObject().get("id").getAsLong();
                    String shareUrl = data.getAsJsonObject().get("share_url").getAsString();

                    Checkin checkin = new Checkin();
                    checkin.id = checkinId;
                    // Marked checked and finished because the make-up request succeeded.
                    checkin.checked = true;
                    checkin.finished = true;
                    checkin.shareUrl = shareUrl;
                    checkin.userNote = "";
                    checkin.numCheckinDays = checkinMakeupDays;
                    checkin.tasks = checkinMakeupTasks;

					render(checkin);
				}
				@Override public void onFailure(ModelResponseException e, JsonElement errorResponse) {
					if (!handleCommonException(e)) {
						showToast(e.getMessage());
					}
				}
			}
		);
    }

	private void render(Checkin checkin) {
		Fragment f = CheckedFragment.newInstance(checkin);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Replaces any earlier fragment in the panel. Allowing state loss lets the commit run even
		// if the response arrives after the activity saved its state.
		ft.replace(R.id.panel, f);
		ft.commitAllowingStateLoss();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	public static Intent createIntent(Context context, String date, int checkinDay, List<Checkin.Task> tasks) {
		Intent intent = new Intent(context, CheckinMakeUpActivity.class);
		intent.putExtra("date", date);
		intent.putExtra("numCheckinDays", checkinDay);
		intent.putExtra("tasks", Model.toJson(tasks));
		return intent;
	}

}
