/*
 * Presents two reading sources, news and reader, in a title-less, cancelable dialog and reports
 * the tapped one to a listener by code name. onCreateView inflates the layout and registers this
 * fragment as click handler on both entries, and onClick maps the tapped view to its code name.
 * The dialog never dismisses itself on selection; closing it is left to the listener.
 */
package com.solvilix.biz.checkin.timemachine;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.biz.checkin.R;

public class ReadingSourceDialog extends DialogFragment implements View.OnClickListener {

    public interface SourceSelectListener {
        void onSourceSelected(String codeName);
    }

    /**
     * Optional; when it is null, taps on either source are ignored.
     */
    private SourceSelectListener listener;

    private View newsView;
    private View readerView;

    public void setListener(SourceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.biz_checkin_fragment_reading_dialog, container, false);
        newsView = root.findViewById(R.id.news_name);
        newsView.setOnClickListener(this);
        readerView = root.findViewById(R.id.reader_name);
        readerView.setOnClickListener(this);
        return root;
    }

    private void notifySourceSelected(String codeName) {
        if (listener != null) {
            listener.onSourceSelected(codeName);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two fields set in onCreateView, so any other
        // view passed in does nothing.
        if (v == newsView) {
            notifySourceSelected("news");
        } else if (v == readerView) {
            notifySourceSelected("reader");
        }
    }
}
