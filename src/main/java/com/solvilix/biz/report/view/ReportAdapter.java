/*
 * Shows report reasons as rows with a radio button and lets one be picked at a time. The choice is
 * kept in two forms: checkedPosition, which binding reads to decide each row's checked state, and
 * checkedButtons, the RadioButtons currently checked so that a click can uncheck them first. A
 * click on the button or on the row clears the old choice, records the new position, checks its
 * own button and reports the reason's id to the listener, which must implement
 * OnReasonSelectedListener.
 */
package com.solvilix.biz.report.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.report.model.bean.SolvilixReport;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseRecyclerAdapter {
  /**
   * 举报原因选中监听器
   */
  public interface OnReasonSelectedListener extends OnItemClickListener {
    /**
     * 某一报告原因被选中
     *
     * @param reasonId
     */
    void onReasonSelected(String reasonId);
  }

  /**
   * Buttons may be recycled into other rows, so an entry here can belong to a row that no longer
   * holds the choice; unchecking it then is harmless because binding sets every button's state
   * again.
   */
  private List<RadioButton> checkedButtons = new ArrayList<>();

  /**
   * Position of the chosen reason, or -1 when none is chosen.
   */
  private int checkedPosition = -1;

  public ReportAdapter(Context context) {
    super(context);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindReportViewHolder((ReportViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createReportViewHolder(parent, viewType);
  }

  public ReportViewHolder createReportViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.biz_item_solvilix_report, parent, false);
    return new ReportViewHolder(view);
  }

  public void bindReportViewHolder(ReportViewHolder holder, int position) {
    // Items must be SolvilixReport. Binding sets the text and checks the button only for the
    // chosen reason's position.
    holder.contentView.setText(((SolvilixReport) getItem(position)).content);
    // For example, with checkedPosition 2 only the row at position 2 is checked; with -1 no
    // position matches, so every row starts unchecked.
    boolean checked = position == checkedPosition;
    holder.radioButton.setChecked(checked);
    // The contains check keeps a rebound chosen button from being listed twice.
    if (checked && !checkedButtons.contains(holder.radioButton)) {
      checkedButtons.add(holder.radioButton);
    }
  }

  public class ReportViewHolder extends BaseViewHolder {
    private RadioButton radioButton;
    private TextView contentView;

    public ReportViewHolder(View itemView) {
      super(itemView);
      radioButton = (RadioButton) itemView.findViewById(R.id.rb_report);
      contentView = (TextView) itemView.findViewById(R.id.tv_report);

      radioButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // uncheck all checked button, ensure single checkbox is checked
          for(RadioButton button : checkedButtons) {
            button.setChecked(false);
          }
          checkedButtons.clear();

          checkedPosition = getBindPosition();
          radioButton.setChecked(true);
          checkedButtons.add(radioButton);
          ((OnReasonSelectedListener) getListener()).onReasonSelected(
              ((SolvilixReport) getItem(getBindPosition())).id);
        }
      });

      // Tapping anywhere on the row does the same as tapping its button.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // uncheck all checked button, ensure single checkbox is checked
          for(RadioButton button : checkedButtons) {
            button.setChecked(false);
          }
          checkedButtons.clear();

          checkedPosition = getBindPosition();
          radioButton.setChecked(true);
          checkedButtons.add(radioButton);
          ((OnReasonSelectedListener) getListener()).onReasonSelected(
              ((SolvilixReport) getItem(getBindPosition())).id);
        }
      });
    }
  }
}
