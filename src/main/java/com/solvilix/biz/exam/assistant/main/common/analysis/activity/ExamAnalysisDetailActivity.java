/*
 * Shows the analysis of one answered question and offers a review exercise for the article it came
 * from. createIntent writes the question and the exam metadata into the intent as JSON strings,
 * and onCreate reads them back under the same keys. onCreate then colours the user's choice by
 * whether it matches the answer, and shows the exercise area only for a wrong answer. The exercise
 * button picks a deep link from the metadata's part type and falls back to a store page when no
 * app handles it. For part type 1, the options menu also opens the article screen.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;

public class ExamAnalysisDetailActivity extends SnapshotFeedbackActivity {

  /**
   * Both fields are set once in onCreate and read later by the button listener and the menu
   * handlers, so they must be parsed before any of those run.
   */
  private ExamAnalysisDetailActivity.Data data;
  private ExamMetadata metadata;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_exam_activity_analysis_detail);

    this.data = Model.fromJson(
        getIntent().getStringExtra(KEY_DATA),
        ExamAnalysisDetailActivity.Data.class
    );
    this.metadata = Model.fromJson(
        getIntent().getStringExtra(KEY_METADATA),
        ExamMetadata.class
    );
    TextView label = (TextView) findViewById(R.id.exam_analysis_detail_label);
    TextView note = (TextView) findViewById(R.id.exam_analysis_detail_note);
    // TextUtils.equals counts two nulls as equal and null against text as unequal, so an
    // unanswered question with an answer counts as wrong. For example, choice "B" and answer "B"
    // give true: the choice is drawn green and the exercise area is hidden.
    boolean correct = TextUtils.equals(data.choice, data.answer);
    // The line reads label, then choice, then a tab gap and a fixed caption, then the answer. The
    // choice's colour depends on correctness, while the answer always gets the green colour.
    label.setText(
        new SpanBuilder()
          .appendText(data.label)
          .appendText(data.choice)
          .setColor(correct ?
              getResources().getColor(R.color.biz_exam_color_2b8_green) :
              getResources().getColor(R.color.biz_exam_color_e34_red))
          .appendText("\t\t")
          .appendText("正解：")
          .appendText(data.answer)
          .setColor(getResources().getColor(R.color.biz_exam_color_2b8_green))
          .build()
    );
    note.setText(data.note);

    View exerciseContainer = findViewById(R.id.exam_analysis_detail_exercise_container);
    // The exercise is offered only after a wrong answer.
    exerciseContainer.setVisibility(correct ? View.GONE : View.VISIBLE);

    Button btnExercise = (Button) findViewById(R.id.exam_analysis_detail_btn_exercise);
    btnExercise.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Part type 1 builds the first URL with exBookListen, and part type 2 builds the second
        // with exBookRead. Both use the question's articleId. Any other type makes the button do
        // nothing.
        if (metadata.examPartType == 1) {
          String openUrl = String.format(
              "shanbaylisten://solvilix.com/listen/course/review/?bookId=%s&articleId=%s",
              metadata.exBookListen,
              data.articleId
          );
          openDeepLink(openUrl, "com.solvilix.listen");
        } else if (metadata.examPartType == 2) {
          String openUrl = String.format(
              "shanbayreader://solvilix.com/read/article/review/?bookId=%s&articleId=%s",
              metadata.exBookRead,
              data.articleId
          );
          openDeepLink(openUrl, "com.solvilix.reader");
        }
      }
    });
  }

  /**
   * If no installed app can handle the URI, startActivity throws ActivityNotFoundException. The
   * catch then sends the user to the store listing for the given package instead.
   */
  private void openDeepLink(String deepLink, String pkg) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(deepLink));
      startActivity(intent);
    } catch (Exception e) {
      openMarket(pkg);
    }
  }

  /**
   * If nothing handles the market: scheme either, the exception is swallowed and the tap has no
   * visible effect.
   */
  private void openMarket(String pkg) {
    try {
      Uri uri = Uri.parse("market://details?id=" + pkg);
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (Exception e) {
      //ignore
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Only part type 1 gets the article menu, so the article item can only be chosen for that
    // type.
    if (metadata != null && metadata.examPartType == 1) {
      getMenuInflater().inflate(R.menu.biz_exam_menu_analysis_detail, menu);
      return true;
    } else {
      return super.onCreateOptionsMenu(menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // This id comes from the menu inflated above. The article screen receives the same articleId
    // and metadata that this screen was started with.
    if (item.getItemId() == R.id.article) {
      startActivity(ExamAnalysisArticleActivity.createIntent(this, data.articleId, metadata));
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected Toolbar findToolbar() {
    return (Toolbar) findViewById(R.id.toolbar_white);
  }

  /**
   * These keys must match between createIntent and onCreate, because data and metadata travel only
   * as JSON string extras.
   */
  private static final String KEY_DATA = "key_data";
  private static final String KEY_METADATA = "key_metadata";

  public static Intent createIntent(Context context,
                                    ExamAnalysisDetailActivity.Data data,
                                    ExamMetadata metadata) {
    Intent intent = new Intent(context, ExamAnalysisDetailActivity.class);
    intent.putExtra(KEY_DATA, Model.toJson(data));
    intent.putExtra(KEY_METADATA, Model.toJson(metadata));
    return intent;
  }

  /**
   * Carries one question's display fields plus the articleId that the deep link and the article
   * screen use. It is serialised with Model.toJson so that it fits in a string extra.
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
