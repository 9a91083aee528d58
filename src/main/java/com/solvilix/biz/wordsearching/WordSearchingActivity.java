/*
 * Shows one looked-up word: the Search passed as JSON in the intent fills a word card, then
 * example sentences and notes are fetched and listed under it. Buttons add the word to or remove
 * it from the learning plan, and search.learningId keeps the result that later calls read. Every
 * request runs on the io scheduler, delivers on the main thread and is bound to the activity
 * lifecycle. Tapping a word inside an example looks it up in a WordSearchingPanel, whose open
 * state also changes what back does.
 */
package com.solvilix.biz.wordsearching;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.api.service.BdcExampleService;
import com.solvilix.biz.common.api.service.BdcNoteService;
import com.solvilix.biz.common.api.service.CollinsService;
import com.solvilix.biz.common.api.service.SearchService;
import com.solvilix.biz.common.model.Example;
import com.solvilix.biz.common.model.Note;
import com.solvilix.biz.common.model.Search;
import com.solvilix.biz.misc.widget.ExampleViewHolder;
import com.solvilix.biz.misc.widget.WordCardView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WordSearchingActivity extends BizActivity implements View.OnClickListener {

    private WordCardView wordView;

    private View alreadyAddedView;
    private View addWordView;
    private View forgetWordView;

    private TextView exampleLabel;
    private TextView noteLabel;

    private LinearLayout exampleContainer;

    private LinearLayout noteContainer;
    /**
     * Decoded from the intent; learningId and senseId are updated in place as the user adds,
     * forgets or changes senses.
     */
    private Search search;
    private WordSearchingPanel searchPanel;

    /**
     * Only the sense-change request, kept so a new change can cancel one still running.
     */
    private Subscription subscription;

    /**
     * Holders behind the example views now shown, rebuilt by showExamples and used to reset them
     * all.
     */
    private List<ExampleViewHolder> exampleItems = new ArrayList<>();

    /**
     * Serializes the Search under the extra key that onCreate reads back with Model.fromJson.
     */
    public static void start(Context context, Search search) {
        Intent intent = new Intent(context, WordSearchingActivity.class);
        String searching = Model.toJson(search);
        intent.putExtra("word_searching", searching);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_word_search_result);

        alreadyAddedView = findViewById(R.id.search_result_already_add);
        addWordView = findViewById(R.id.search_result_add_word);
        forgetWordView = findViewById(R.id.search_result_forget_word);

        exampleLabel = (TextView) findViewById(R.id.search_result_example_label);
        noteLabel = (TextView) findViewById(R.id.search_result_note_label);

        exampleContainer = (LinearLayout) findViewById(R.id.search_result_example_container);
        noteContainer = (LinearLayout) findViewById(R.id.search_result_note_container);

        addWordView.setOnClickListener(this);
        forgetWordView.setOnClickListener(this);

        String json = getIntent().getStringExtra("word_searching");
        search = Model.fromJson(json, Search.class);

        wordView = new WordCardView(this, (ViewGroup) findViewById(R.id.word));
        wordView.bindViews();
        wordView.showSearch(search);

        wordView.setOnSenseClickListener(new WordCardView.OnSenseClickListener() {
            @Override public void onSenseClick(final int senseId, Search.Definition oldDefinition,
                                               final Search.Definition newDefinition) {
                // A learningId of -1 means the word is not in the plan, so the user is asked to
                // add it first.
                if (search.learningId == -1) {
                    showToast("你需要先把单词 [添加] 到学习计划中！");
                    return;
                }
                changeSense(search.learningId, senseId, oldDefinition, newDefinition);
            }
        });

        // When the panel reports closing, the English view of every current example is reset.
        searchPanel = new WordSearchingPanel(this);
        searchPanel.setListener(new WordSearchingPanel.PanelStateListener() {
            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelDragged(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                // 面板关闭时重置所有例句
                for (ExampleViewHolder holder : exampleItems) {
                    holder.getEnglishView().reset();
                }
            }
        });

        // Only a positive learningId counts as added here: such words show the forget button,
        // others the add button, and the already-added label starts hidden.
        if (search != null && search.learningId > 0) {
            forgetWordView.setVisibility(View.VISIBLE);
            alreadyAddedView.setVisibility(View.GONE);
            addWordView.setVisibility(View.GONE);
        } else {
            addWordView.setVisibility(View.VISIBLE);
            alreadyAddedView.setVisibility(View.GONE);
            forgetWordView.setVisibility(View.GONE);
        }


        // Both start now; loadNotes returns at once for words not in the plan and runs again after
        // addWord.
        loadExamples();
        loadNotes();
    }

    /**
     * Does nothing without an old definition. Any running request is unsubscribed first, so an
     * older answer cannot overwrite a newer choice. On success the new sense is stored in search,
     * shown on the card and the examples are reloaded; on failure common errors go to
     * handleCommonException and the rest become a toast.
     */
    private void changeSense(final long vocabularyId, final int senseId, final Search.Definition oldDefinition,
                             final Search.Definition newDefinition) {
        if (oldDefinition == null) {
            return;
        }
        // 取消掉之前的订阅
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        showProgressDialog();
        subscription = CollinsService.getInstance(this)
                .updateDefinitions(vocabularyId, senseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override public void onSuccess(JsonElement data) {
                        search.senseId = senseId;
                        wordView.showSense(senseId, oldDefinition, newDefinition);
                        dismissProgressDialog();
                        loadExamples(); // 刷新例句
                    }

                    @Override public void onFailure(RespException error) {
                        if (!handleCommonException(error)) {
                            showToast(error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Clicks are routed by view id.
        if (viewId == R.id.search_result_add_word) {
            addWord();

        } else if (viewId == R.id.search_result_forget_word) {
            forgetWord();
        }
    }

    // 添加单词
    private void addWord() {
        // Adds the word by search.id. The reply's id field becomes learningId, which loadNotes
        // needs before it fetches anything, so notes are loaded only after that; the add button
        // gives way to the already-added label.
        if (search == null) {
            return;
        }
        showProgressDialog();
        SearchService.getInstance(this)
                .addVocabulary(search.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override public void onSuccess(JsonElement data) {
                        dismissProgressDialog();
                        addWordView.setVisibility(View.GONE);
                        alreadyAddedView.setVisibility(View.VISIBLE);
                        JsonObject jsonObject = data.getAsJsonObject();
                        if (search != null) {
                            search.learningId = jsonObject.get("id").getAsLong();
                        }
                        loadNotes();
                    }

                    @Override public void onFailure(RespException error) {
                        if (!handleCommonException(error)) {
                            showToast(error.getMessage());
                        }
                    }
                });
    }

    // 忘记单词
    private void forgetWord() {
        if (search == null) {
            return;
        }
        showProgressDialog();
        // Sends learningId; the reply's id then replaces it and notes are reloaded with that
        // value.
        SearchService.getInstance(this)
                .forgetVocabulary(search.learningId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override public void onSuccess(JsonElement data) {
                        dismissProgressDialog();
                        forgetWordView.setVisibility(View.GONE);
                        alreadyAddedView.setVisibility(View.VISIBLE);
                        JsonObject jsonObject = data.getAsJsonObject();
                        if (search != null) {
                            search.learningId = jsonObject.get("id").getAsLong();
                        }
                        loadNotes();
                    }

                    @Override public void onFailure(RespException error) {
                        if (!handleCommonException(error)) {
                            showToast(error.getMessage());
                        }
                    }
                });
    }

    // 显示例句
    private void loadExamples() {
        if (search == null) {
            return;
        }
        // Examples are fetched by search.id; only onSuccess is overridden here.
        BdcExampleService.getInstance(this)
                .getSysExamples(search.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Example>>bindToLifecycle())
                .subscribe(new SBRespHandler<List<Example>>() {
                    @Override public void onSuccess(List<Example> data) {
                        showExamples(data);
                    }
                });
    }

    private void showExamples(List<Example> examples) {
        // A null or empty result keeps the current views and label; otherwise holders and views
        // are cleared first so a reload after a sense change does not stack duplicates.
        if (examples == null || examples.isEmpty()) {
            return;
        }

        // 已经创建好了的ExamplesHolder
        exampleItems.clear();

        exampleContainer.removeAllViews();
        exampleLabel.setVisibility(View.VISIBLE);
        for (Example item : examples) {
            ViewGroup exampleView = (ViewGroup) getLayoutInflater().inflate(R.layout.biz_layout_example, exampleContainer, false);
            final ExampleViewHolder holder = new ExampleViewHolder(exampleView);
            holder.bind(item, true, true, false);

            holder.getEnglishView().setWordClickable(true);

            // Tapping a word resets every other example, compared by identity with this holder,
            // and looks the word up in the panel; the tapped sentence keeps its state.
            holder.getEnglishView().setOnWordClickListener(new WordSearchingView.OnWordClickListener() {
                @Override
                public void onWordClick(View wordView, String word) {
                    // 重置其他例句
                    for (ExampleViewHolder exampleItem : exampleItems) {
                        if (holder != exampleItem) {
                            exampleItem.getEnglishView().reset();
                        }
                    }
                    searchPanel.search(word);
                }
            });

            exampleItems.add(holder);
            exampleContainer.addView(exampleView);
        }
    }

    // 显示笔记
    private void loadNotes() {
        // Skipped while learningId is below 0. The user's own notes come first and others' notes,
        // cut to the first two, second. concat subscribes to the second source only after the
        // first completes, and takeFirst keeps the first non-empty list, so when own notes exist
        // the others are never requested, and when both are empty nothing is shown. E.g. no own
        // notes and five others shows two.
        if (search == null || search.learningId < 0) {
            return;
        }

        rx.Observable<List<Note>> myNotes = BdcNoteService.getInstance(this)
                .getMyNotesByVocabulary(search.id);
        rx.Observable<List<Note>> notes = BdcNoteService.getInstance(this)
                .getNotesByVocabulary(search.id)
                .flatMap(new Func1<List<Note>, rx.Observable<List<Note>>>() {
                    @Override
                    public rx.Observable<List<Note>> call(List<Note> data) {
                        // Re-emits the list item by item so take(2) can cut it, then regroups it
                        // into one list.
                        return rx.Observable.from(data)
                                .take(2)
                                .toList();
                    }
                });

        rx.Observable.concat(myNotes, notes)
                .takeFirst(new Func1<List<Note>, Boolean>() {
                    @Override
                    public Boolean call(List<Note> data) {
                        // 判断数据不为空
                        return !data.isEmpty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Note>>bindToLifecycle())
                .subscribe(new SBRespHandler<List<Note>>() {
                    @Override public void onSuccess(List<Note> data) {
                        showNotes(data);
                    }
                });
    }

    private void showNotes(List<Note> notes) {
        if (notes == null || notes.isEmpty()) {
            return;
        }
        // Replaces earlier notes; each gets full width, wrapped height and the margin1 dimension
        // as its bottom margin, with the author shown after a fixed prefix.
        noteContainer.removeAllViews();
        noteLabel.setVisibility(View.VISIBLE);
        for (Note note : notes) {
            ViewGroup noteView = (ViewGroup) getLayoutInflater().inflate(R.layout.biz_layout_note, noteContainer, false);
            TextView contentText = (TextView) noteView.findViewById(R.id.note_content);
            TextView authorName = (TextView) noteView.findViewById(R.id.note_author_name);
            contentText.setText(note.content);
            authorName.setText("作者：" + note.nickname);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.margin1);
            noteView.setLayoutParams(params);

            noteContainer.addView(noteView);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so the panel check applies; every item is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override public void onBackPressed() {
        // While the search panel is not closed, back calls expandPanel on it instead of leaving;
        // only a closed panel lets the activity finish.
        if (!searchPanel.isPanelClosed()) {
            searchPanel.expandPanel();
        } else {
            finish();
        }
    }
}
