/*
 * Shows a reminder dialog inflated from a layout, sizes its window, starts the hint view inside it
 * and closes it on the OK button. The dialog is shown first because its window decor and child
 * views are only usable after show(), and the size is applied afterwards so it replaces the
 * default window layout.
 */
package com.solvilix.biz.studyroom.common.cview;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.solvilix.R;

/**
 * 打卡前发帖提醒弹窗
 */
public class PostWithoutCheckinDialog {

  public static void show(Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(R.layout.biz_layout_studyroom_post_without_checkin_dialog);
    final AlertDialog dialog = builder.create();
    dialog.show();

    // The decor view's padding is added to the resource width and height so the padding doesn't
    // eat into the width125 × height191 area.
    View decorView = dialog.getWindow().getDecorView();
    int paddingLeft = decorView.getPaddingLeft();
    int paddingRight = decorView.getPaddingRight();
    int paddingTop = decorView.getPaddingTop();
    int paddingBottom = decorView.getPaddingBottom();
    int dialogWidth = paddingLeft + context.getResources()
        .getDimensionPixelSize(R.dimen.width125) + paddingRight;
    int dialogHeight = paddingBottom + context.getResources()
        .getDimensionPixelSize(R.dimen.height191) + paddingTop;
    dialog.getWindow().setLayout(dialogWidth, dialogHeight);

    // Null checks keep the dialog usable if the layout lacks either view.
    NewPostHintView newPostHintView = (NewPostHintView) dialog.findViewById(R.id.new_post_hint_view);
    if (newPostHintView != null) {
      newPostHintView.start();
    }

    View okView = dialog.findViewById(R.id.tv_studyroom_new_post_dialog_ok);
    if (okView != null) {
      okView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          dialog.dismiss();
        }
      });
    }
  }
}
