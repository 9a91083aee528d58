/*
 * Binds ExerciseIntroItem entries to rows that each show a title, an approximate score and a
 * coloured decor strip. onCreateViewHolder and onBindViewHolder hand off to createItemHolder and
 * bindViewHolder. createItemHolder inflates the row layout, and bindViewHolder fills it from the
 * item at the bound position. A tap on the title passes that position to the base adapter's
 * listener, if one is set.
 */
package com.solvilix.biz.exam.assistant.main.common.selection.intro;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.exam.assistant.R;

import java.util.Locale;

public class ExerciseIntroAdapter extends BaseRecyclerAdapter {

  private LayoutInflater inflater;

  public ExerciseIntroAdapter(Context context) {
    super(context);
    inflater = LayoutInflater.from(context);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((ExerciseIntroHolder) holder, position);
  }

  public ExerciseIntroHolder createItemHolder(ViewGroup parent, int viewType) {
    return new ExerciseIntroHolder(
        inflater.inflate(R.layout.biz_exam_item_exercise_intro, parent, false));
  }

  public void bindViewHolder(ExerciseIntroHolder holder, final int position) {
    ExerciseIntroItem item = (ExerciseIntroItem) getItem(position);
    holder.titleView.setText(item.title);

    // An incorrect item's score view is made INVISIBLE rather than GONE, so it keeps its space in
    // the row. Its text is still set below.
    holder.scoreView.setVisibility(item.correct ? View.VISIBLE : View.INVISIBLE);
    String scoreFmt;
    // Whole scores drop the decimal and others keep one place. For example, 3.0 becomes "约3分" and
    // 2.5 becomes "约2.5分". Locale.US keeps '.' as the decimal separator on every device.
    if (item.score == (int) item.score) {
      scoreFmt = "约%.0f分";
    } else {
      scoreFmt = "约%.1f分";
    }
    holder.scoreView.setText(String.format(Locale.US, scoreFmt, item.score));

    @ColorRes int colorRes;
    if (item.correct) {
      colorRes = R.color.biz_exam_color_2ba_green;
    } else {
      colorRes = R.color.color_base_bg1;
    }
    holder.decorView.setBackgroundColor(ContextCompat.getColor(context, colorRes));

    // The listener captures the position from bind time. Each rebind replaces the holder's
    // previous listener, so a recycled row reports its current position.
    holder.titleView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (getListener() != null) {
          getListener().onItemClick(position);
        }
      }
    });
  }

  public class ExerciseIntroHolder extends BaseRecyclerAdapter.BaseViewHolder {

    public TextView titleView;
    public TextView scoreView;
    public View decorView;

    public ExerciseIntroHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.exercise_intro_title);
      scoreView = (TextView) itemView.findViewById(R.id.exercise_intro_score);
      decorView = itemView.findViewById(R.id.exercise_intro_decor);
    }
  }

  public static class ExerciseIntroItem {

    public String title;

    public float score;

    public boolean correct;
  }
}
