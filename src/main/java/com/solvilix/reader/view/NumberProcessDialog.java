/*
 * Non-cancelable AlertDialog showing a NumberProgressBar from its own layout, with setProgress
 * forwarding values to it.
 */
package com.solvilix.reader.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solvilix.reader.R;

public class NumberProcessDialog extends AlertDialog {

    private NumberProgressBar progressBar;

    public NumberProcessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_number_process_bar, null);
        progressBar = (NumberProgressBar) v.findViewById(R.id.progress_bar);
        // Set before super.onCreate so the dialog is built with this view.
        setView(v);
        setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * progressBar is assigned only in onCreate, so call this after the dialog is shown.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
