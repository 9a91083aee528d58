/*
 * Lists the analysed questions of an exam part and opens the detail screen for the tapped one.
 * createIntent serialises each entry into its own JSON string, and onCreate parses them back in
 * the same order into items. onCreate also maps each entry to an adapter row. Because rows and
 * items share that order, a click position picks the matching entry. The entry is then copied into
 * the detail screen's own Data type and sent on with the same metadata.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.decoration.DividerDecoration;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.main.common.analysis.adapter.ExamAnalysisAdapter;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;

import java.util.ArrayList;
import java.util.List;

public class ExamAnalysisListActivity extends SnapshotFeedbackActivity {

  /**
   * Kept so that the click listener can look up the full entry, including articleId, since the
   * adapter rows do not carry it.
   */
  private List<ExamAnalysisListActivity.Data> items;
  private ExamMetadata metadata;
  private RecyclerView recyclerView;
  private ExamAnalysisAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_exam_activity_analysis_list);

    List<String> jsonList = getIntent().getStringArrayListExtra(KEY_DATA);
    List<ExamAnalysisListActivity.Data> list = new ArrayList<>();
    // Entries are parsed in list order, which keeps each index equal to its row position in the
    // adapter.
    for (String json : jsonList) {
      list.add(Model.fromJson(json, ExamAnalysisListActivity.Data.class));
    }
    this.items = list;
    this.metadata = Model.fromJson(
        getIntent().getStringExtra(KEY_METADATA),
        ExamMetadata.class
    );

    recyclerView = (RecyclerView) findViewById(R.id.exam_analysis_list_recycler);
    recyclerView.addItemDecoration(new DividerDecoration(this));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new ExamAnalysisAdapter(this);
    adapter.setListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // Indexing items by the adapter position holds only while newList is built from the same
        // list in the same order.
        ExamAnalysisListActivity.Data output = items.get(position);
        // The two Data classes have the same fields but are separate types, so each field is
        // copied by hand.
        ExamAnalysisDetailActivity.Data input = new ExamAnalysisDetailActivity.Data(
            output.label,
            output.choice,
            output.answer,
            output.note,
            output.articleId
        );
        Intent intent = ExamAnalysisDetailActivity.createIntent(
            ExamAnalysisListActivity.this, input, metadata
        );
        startActivity(intent);
      }
    });
    recyclerView.setAdapter(adapter);
    // The mapping is label to index, answer to correctAnswer, choice to userAnswer, and note to
    // explanation. articleId is left out of the rows.
    List<ExamAnalysisAdapter.AnalysisItem> newList = new ArrayList<>();
    for (ExamAnalysisListActivity.Data d : list) {
      ExamAnalysisAdapter.AnalysisItem item = new ExamAnalysisAdapter.AnalysisItem();
      item.index = d.label;
      item.correctAnswer = d.answer;
      item.userAnswer = d.choice;
      item.explanation = d.note;
      newList.add(item);
    }
    adapter.setItems(newList);
    // Asks the RecyclerView to rebind every row from the newly set items.
    adapter.notifyDataSetChanged();
  }

  @Override
  protected Toolbar findToolbar() {
    return (Toolbar) findViewById(R.id.toolbar_white);
  }

  private static final String KEY_DATA = "key_data";
  private static final String KEY_METADATA = "key_metadata";

  /**
   * putStringArrayListExtra needs an ArrayList of strings, so each entry is turned into JSON on
   * its own. The list order becomes the row order on screen.
   */
  public static Intent createIntent(Context context,
                                    List<ExamAnalysisListActivity.Data> data,
                                    ExamMetadata metadata) {
    Intent intent = new Intent(context, ExamAnalysisListActivity.class);
    ArrayList<String> list = new ArrayList<>();
    for (ExamAnalysisListActivity.Data d : data) {
      list.add(Model.toJson(d));
    }
    intent.putStringArrayListExtra(KEY_DATA, list);
    intent.putExtra(KEY_METADATA, Model.toJson(metadata));
    return intent;
  }

  /**
   * Has the same fields as the detail screen's Data. Adding a field here needs a matching field
   * there and a change to the copy in onItemClick.
   */
  public static class Data extends Model {

    public String label;
    public String choice;
    public String answer;
    public String note;
    public int articleId;

    public Data(String label, String choice, String answer, String note, int articleId) {
      this.label = label;
      this.choice = choice;
      this.answer = answer;
      this.note = note;
      this.articleId = articleId;
    }
  }
}
