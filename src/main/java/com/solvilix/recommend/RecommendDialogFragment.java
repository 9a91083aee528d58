/*
 * Displays a frameless, cancelable dialog from fragment_recommend_dialog that closes on its close
 * button or on a touch outside it.
 */
package com.solvilix.recommend;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvilix.R;

/**
 * 推荐对话框
 *
 */

public class RecommendDialogFragment extends DialogFragment implements View.OnClickListener{
	private Button mBtnClose;

	public static RecommendDialogFragment newInstance() {
		return new RecommendDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		int style = STYLE_NO_FRAME;
		int theme = R.style.DialogStyle;
		// Style and theme are set in onCreate because they must be in place before the dialog
		// itself is created.
		setStyle(style, theme);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_recommend_dialog, container, false);
		getDialog().setCanceledOnTouchOutside(true);
		mBtnClose = (Button) rootView.findViewById(R.id.close);
		mBtnClose.setOnClickListener(this);
	    return rootView;
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive once the activity is gone or finishing are dropped, so dismiss is not
		// called for a detached fragment.
		if (!isAttached())
			return;

		int vId = v.getId();
		if (vId == R.id.close) {
			dismiss();
		}
	}

	private boolean isAttached() {
		return !(getActivity() == null || getActivity().isFinishing());
	}
}
