/*
 * A centered modal dialog with a fixed style and layout that shows an optional message. The
 * message view is located once in the constructor, and setContentMessage later fills it.
 */
package com.solvilix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.R;

public class SolvilixProgressDialog extends Dialog {

	private TextView tvMessage;
	private Context context;

	/**
	 * The theme argument is not passed on; this delegates to the one-argument constructor, so the
	 * style is always SolvilixProgressDialog.
	 */
	public SolvilixProgressDialog(Context context, int theme) {
		this(context);
	}

	public SolvilixProgressDialog(Context context) {
		super(context, R.style.SolvilixProgressDialog);
		this.context = context;

		setContentView(R.layout.solvilix_progress_dialog);
		// Modifies the window's attribute object in place to center the dialog.
		getWindow().getAttributes().gravity = Gravity.CENTER;
		tvMessage = (TextView) findViewById(R.id.msg);
	}

	public void setContentMessage(String msg) {
		// A null or empty message leaves both the text and the margin unchanged. A real message
		// first gets a left margin from a dimension resource, which requires the message view's
		// parent to be a RelativeLayout for the cast to succeed.
		if (msg != null && msg.length() > 0) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvMessage
					.getLayoutParams();
			lp.leftMargin = (int) context.getResources().getDimension(
					R.dimen.progress_margin);
			tvMessage.setText(msg);
		}
	}

}
