/*
 * Offers two next steps after finishing an article: the check-in screen or the statistics screen.
 * Both paths finish the hosting activity and start the chosen one. The statistics path also closes
 * the ReadActivity instance held in its static field if that instance is still open.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvilix.app.BaseFragment;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.BaseActivity;
import com.solvilix.reader.activity.CheckinActivity;
import com.solvilix.reader.activity.ReadActivity;
import com.solvilix.reader.activity.StatsActivity;

public class FinishReadingInfoFragment extends BaseFragment<ReaderClient> implements
		View.OnClickListener {

	private BaseActivity mActivity;
	private Button mGoCheckinBtn, mGoProcessBtn;

	@Override
	public void onAttach(Activity activity) {
		// This cast throws a ClassCastException if the host is not a BaseActivity.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_finish_reading_info, container, false);
		mGoCheckinBtn = (Button) root.findViewById(R.id.btn_go_checkin);
		mGoCheckinBtn.setOnClickListener(this);
		mGoProcessBtn = (Button) root.findViewById(R.id.btn_progress);
		mGoProcessBtn.setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		// Dispatches on the clicked view's id, since this fragment listens to both buttons; any
		// other id does nothing.
		switch (v.getId()) {
		case R.id.btn_go_checkin:
			// finish only schedules the end of the activity, so the activity can still serve as
			// the context for the startActivity call below.
			getActivity().finish();
			i.setClass(getActivity(), CheckinActivity.class);
			getActivity().startActivity(i);
			break;
		case R.id.btn_progress:
			getActivity().finish();
			// The reading screen is closed as well, so it does not stay behind the statistics
			// screen.
			if (ReadActivity.sReadActivity != null && !ReadActivity.sReadActivity.isFinishing()) {
				ReadActivity.sReadActivity.finish();
			}
	        i.setClass(getActivity(), StatsActivity.class);
	        getActivity().startActivity(i);
			break;
		}
	}
}
