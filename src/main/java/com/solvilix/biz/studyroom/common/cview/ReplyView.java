/*
 * Wraps an inflated comment bar made of an input field and a send icon. The icon starts disabled,
 * and a text watcher enables it once the field holds at least one character. Clicking the icon
 * hands the field's current text to the listener set through setOnSendListener, if there is one.
 * Callers add getView() to their own container.
 */
package com.solvilix.biz.studyroom.common.cview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.solvilix.R;

/**
 * 回复控件
 */

public class ReplyView {

  private EditText editText;

  private ImageView sendView;

  private View rootView;

  private Context context;

  private OnSendListener listener;

  public ReplyView(Context context, ViewGroup container) {
    this.context = context;
    // The container only supplies layout params; attachToRoot false leaves attaching the view to
    // the caller.
    rootView = LayoutInflater.from(context)
        .inflate(R.layout.biz_layout_studyroom_reply_view, container, false);
    editText = (EditText) rootView.findViewById(R.id.edit_studyroom_comment);
    sendView = (ImageView) rootView.findViewById(R.id.iv_studyroom_send_comment);
    // Disabled up front because the watcher fires only on changes, so an untouched empty field
    // would otherwise be sendable.
    sendView.setEnabled(false);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() >= 1) {
          sendView.setEnabled(true);
        } else {
          sendView.setEnabled(false);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    sendView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          // Passes the field's live Editable, and the field is not cleared here, so clearing after
          // a send is up to the listener through getEditText().
          listener.onSend(editText.getText());
        }
      }
    });
  }

  public View getView() {
    return rootView;
  }

  public EditText getEditText() {
    return editText;
  }

  public void setVisibility(int visibility) {
    rootView.setVisibility(visibility);
  }

  public void setOnSendListener(OnSendListener listener) {
    // Passing null removes the listener; clicks then do nothing.
    this.listener = listener;
  }

  public interface OnSendListener {
    void onSend(CharSequence message);
  }
}
