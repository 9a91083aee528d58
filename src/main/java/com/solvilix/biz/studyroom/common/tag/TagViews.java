/*
 * Builds one tag chip from a layout, sets its name, appends it to either a flow layout or a
 * LinearLayout, and returns the new view. The two overloads differ only in layout params: the
 * LinearLayout version also gets a right margin from margin5. A flag shows either the delete area
 * or a placeholder, and both click listeners are attached whatever the flag.
 */
package com.solvilix.biz.studyroom.common.tag;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.misc.cview.SimpleFlowLayout;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;

/**
 * 学习圈标签视图工具类
 */
public class TagViews {

  public static View addTag(Context context, SimpleFlowLayout flowLayout, StudyRoomTag tag,
      boolean showDeleteIcon, View.OnClickListener itemClickListener,
      View.OnClickListener deleteClickListener) {
    // Inflated with a null parent, so the params built below, passed to addView, decide the chip's
    // size.
    View tagView =
        LayoutInflater.from(context).inflate(R.layout.biz_item_studyroom_list_tag, null);
    TextView tagNameView = (TextView) tagView.findViewById(R.id.tv_studyroom_list_tag_name);
    tagNameView.setText(tag.name);
    SimpleFlowLayout.LayoutParams layoutParams =
        new SimpleFlowLayout.LayoutParams(SimpleFlowLayout.LayoutParams.WRAP_CONTENT,
            SimpleFlowLayout.LayoutParams.WRAP_CONTENT);
    // Centers the chip vertically within its line of the flow layout.
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    flowLayout.addView(tagView, layoutParams);
    View deleteLayout = tagView.findViewById(R.id.layout_studyroom_list_tag_delete);
    View placeholderLayout = tagView.findViewById(R.id.layout_studyroom_list_tag_placeholder);
    // Exactly one of the two areas is visible; e.g. false shows the placeholder and hides the
    // delete area with GONE, so it takes no space.
    if (showDeleteIcon) {
      placeholderLayout.setVisibility(View.GONE);
      deleteLayout.setVisibility(View.VISIBLE);
    } else {
      placeholderLayout.setVisibility(View.VISIBLE);
      deleteLayout.setVisibility(View.GONE);
    }
    // Set even when hidden; a GONE view gets no clicks, so this listener only fires when
    // showDeleteIcon was true.
    deleteLayout.setOnClickListener(deleteClickListener);
    tagView.setOnClickListener(itemClickListener);
    return tagView;
  }

  /**
   * Same steps as the flow-layout version, except for the added right margin.
   */
  public static View addTag(Context context, LinearLayout linearLayout, StudyRoomTag tag,
      boolean showDeleteIcon, View.OnClickListener itemClickListener,
      View.OnClickListener deleteClickListener) {
    View tagView =
        LayoutInflater.from(context).inflate(R.layout.biz_item_studyroom_list_tag, null);
    TextView tagNameView = (TextView) tagView.findViewById(R.id.tv_studyroom_list_tag_name);
    tagNameView.setText(tag.name);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    // getDimensionPixelOffset truncates to whole pixels; the margin keeps this chip apart from the
    // next one.
    layoutParams.rightMargin =
        context.getResources().getDimensionPixelOffset(R.dimen.margin5);
    linearLayout.addView(tagView, layoutParams);
    View deleteLayout = tagView.findViewById(R.id.layout_studyroom_list_tag_delete);
    View placeholderLayout = tagView.findViewById(R.id.layout_studyroom_list_tag_placeholder);
    if (showDeleteIcon) {
      placeholderLayout.setVisibility(View.GONE);
      deleteLayout.setVisibility(View.VISIBLE);
    } else {
      placeholderLayout.setVisibility(View.VISIBLE);
      deleteLayout.setVisibility(View.GONE);
    }
    deleteLayout.setOnClickListener(deleteClickListener);
    tagView.setOnClickListener(itemClickListener);
    return tagView;
  }
}
