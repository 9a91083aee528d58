/*
 * Shows a looked-up word with its definition, pronunciation, audio and example sentences, and lets
 * the user add it to a learning plan or drop it from one. A query clears the view, calls
 * mClient.search, renders the returned Word and then fetches its examples. The progress indicator
 * stays up until the example request finishes, or until either request ends early. mCurrentWord
 * and mCurrentExamples hold what is shown; the add, forget and sound actions read them, and they
 * are saved to the Bundle as JSON so onCreateView can redraw them. The host activity must
 * implement FragmentHolder, and the two makeSureInMode methods move the search bar between the top
 * and the bottom of the layout.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solvilix.app.BaseFragment;
import com.solvilix.commons.reader.model.Example;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.HttpClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.App;
import com.solvilix.model.Model;
import com.solvilix.model.Word;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.widget.ExampleView;
import com.solvilix.util.IOUtils;
import com.solvilix.util.UiUtil;
import com.solvilix.widget.IndicatorWrapper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 单词展示和查询
 */
public class WordFragment extends BaseFragment<ReaderClient> implements View.OnClickListener {

    /**
     * The two mode values are only compared for equality against mSearchMode; their numbers carry
     * no other meaning.
     */
    private static final int MODE_QUERY = 10;
    private static final int MODE_QUICK = 100;

    private LinearLayout mRootView;
    private EditText mSearchWord;

    // 内容，发音，解释
    private TextView mTvContent;
    private TextView mTvPronu;
    private TextView mTvDefinition;
    // 单词未找到
    private TextView mTvNotFound;
    // 收录按钮
    private Button mBtnAdd;
    // 忘记按钮
    private Button mBtnForgot;

    // 查询按钮
    private ImageButton mBtnQuery;
    private ImageButton mBtnAudio;
    private ImageButton mBtnArrow;

    // 顶部拖动条
    private View mDrag;

    /**
     * Starts at 0, which matches neither mode, so the first makeSureInModeQuery or
     * makeSureInModeQuick call always rearranges the layout.
     */
    private int mSearchMode;
    // 搜索条父视图
    private LinearLayout mSearchBarContainer;
    // 单词已收录
    private LinearLayout mWordAdded;
    // 已经收录
    private LinearLayout mInPlan;
    // 单词例句父视图
    private LinearLayout mExampleContainer;

    /**
     * The host activity, set in onAttach; it receives arrow clicks and successfully added words.
     */
    private FragmentHolder mHolder;

    /**
     * Mirrors the examples last rendered for mCurrentWord, so onSaveInstanceState can write them
     * out with the word.
     */
    private List<Example> mCurrentExamples = new ArrayList<Example>();

    private Word mCurrentWord;

    /**
     * The single live player, replaced by getMediaPlayer and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    private IndicatorWrapper mIndicatorWrapper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement FragmentHolder, so
        // every host must implement it.
        mHolder = (FragmentHolder) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_word, container, false);
        bindViewElement(mRootView);
        bindViewEvent();

        // activity生命周期，保持单词查询内容
        if (savedInstanceState != null) {
            // The keys "word" and "example" must match those written in onSaveInstanceState; each
            // is restored only when non-blank, so a state saved without a word leaves the view in
            // its inflated layout.
            String word = savedInstanceState.getString("word");
            if (StringUtils.isNotBlank(word)) {
                mCurrentWord = Model.fromJson(word, Word.class);
                renderWord(mCurrentWord);
            }
            String example = savedInstanceState.getString("example");
            if (StringUtils.isNotBlank(example)) {
                List<Example> exList = Model.fromJsonToList(example, Example.class);
                // Added to the field as well as rendered, so a second save after rotation still
                // holds the examples.
                mCurrentExamples.addAll(exList);
                renderExamples(exList);
            }
        }
        return mRootView;
    }

    private void bindViewElement(View root) {
        mTvContent = (TextView) root.findViewById(R.id.content);
        mTvPronu = (TextView) root.findViewById(R.id.pron);
        mTvDefinition = (TextView) root.findViewById(R.id.definition);

        mTvNotFound = (TextView) root.findViewById(R.id.not_found);
        mBtnAudio = (ImageButton) root.findViewById(R.id.btn_sound_in_word);
        mBtnAdd = (Button) root.findViewById(R.id.add_word);

        mBtnQuery = (ImageButton) root.findViewById(R.id.query);
        mBtnArrow = (ImageButton) root.findViewById(R.id.btn_arrow);
        mBtnForgot = (Button) root.findViewById(R.id.forget);

        mDrag = root.findViewById(R.id.drag);

        mSearchWord = (EditText) root.findViewById(R.id.search);

        mInPlan = (LinearLayout) root.findViewById(R.id.already_in_plan);
        mExampleContainer = (LinearLayout) root.findViewById(R.id.example_container);

        mSearchBarContainer = (LinearLayout) root.findViewById(R.id.searchbar_container);
        mWordAdded = (LinearLayout) root.findViewById(R.id.word_added);
        mIndicatorWrapper = (IndicatorWrapper) root.findViewById(R.id.indicator_wrapper);
    }

    private void bindViewEvent() {
        // 音标字体
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.fonts_phonet));
        // The pronunciation view gets a font from assets, presumably so phonetic symbols display
        // properly.
        mTvPronu.setTypeface(tf);
        // listener
        mBtnAdd.setOnClickListener(this);
        mBtnQuery.setOnClickListener(this);
        mBtnForgot.setOnClickListener(this);
        mBtnAudio.setOnClickListener(this);
        mBtnArrow.setOnClickListener(this);
        mWordAdded.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.add_word == v.getId()) {
            addCurrentWord();
        } else if (R.id.query == v.getId()) {
            // Leading and trailing spaces are trimmed, and a blank search does nothing, so no
            // empty request is sent.
            String word = StringUtils.trim(mSearchWord.getText().toString());
            if (StringUtils.isNotBlank(word)) {
                queryWord(word);
            }
        } else if (R.id.forget == v.getId()) {
            forgetCurrentWord();
        } else if (R.id.btn_sound_in_word == v.getId()) {
            playSound();
        } else if (R.id.word_added == v.getId()) {
            installApp();
        } else if (R.id.btn_arrow == v.getId()) {
            /**
             * 快速查词和详细查词之间切换
             */
            mHolder.onArrowButtonClick(false);
        }
    }

    public void queryWord(final String word) {
        // Clearing first hides the previous word's views, so a failed query shows only the
        // not-found message. It also empties the search field, which is why the query text is set
        // again right after.
        renderInitStatus();
        mSearchWord.setText(word);
        mSearchWord.setSelection(word.length());
        showProgressDialog();
        mClient.search(getActivity(), word, new ModelResponseHandler<Word>(Word.class) {
            @Override
            public void onSuccess(int statusCode, Word data) {
                // A null result or a detached fragment ends the query here; otherwise the
                // indicator stays up until queryExamples completes.
                if (data == null || !isAttached()) {
                    dismissProgressDialog();
                    return;
                }
                mCurrentWord = data;
                renderWord(data);
                // Examples are requested only after the word has been rendered, because
                // queryExamples needs its objectId.
                queryExamples(data);
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement content) {
                dismissProgressDialog();
                if (isAttached()) {
                    // Status codes the client defines get a fixed localized message; any other
                    // failure shows the exception's own message.
                    if (e.isDefinedStatus()) {
                        render404(getActivity().getString(R.string.fail_query_word));
                    } else {
                        render404(e.getMessage());
                    }
                }
            }
        });
    }

    public void queryExamples(final Word word) {
        mClient.sysExamples(getActivity(), word.objectId,
                new ModelResponseHandler<Example>(Example.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Example> data) {
                        // Results are dropped when another query has replaced mCurrentWord in the
                        // meantime. For example, if "run" is queried and then "walk", late
                        // examples for "run" fail the content check and are not shown.
                        if (data != null && isAttached() && StringUtils.equals(word.content,
                                mCurrentWord.content)) {
                            mCurrentExamples.clear();
                            mCurrentExamples.addAll(data);
                            renderExamples(data);
                        }
                        // Dismissed whether or not the result was used, since this response ends
                        // the query's loading phase.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement content) {
                        dismissProgressDialog();
                    }
                });
    }

    private void renderWord(Word word) {
        mTvContent.setText(word.content);
        mTvContent.setVisibility(View.VISIBLE);
        mTvDefinition.setVisibility(View.VISIBLE);
        // Newlines become spaces after trimming, so "n. book\nv. reserve" displays as "n. book v.
        // reserve" on one line.
        mTvDefinition.setText(StringUtils.replace(StringUtils.trim(word.definition), "\n", " "));

        // 音标非空时才显示
        if (StringUtils.isNotBlank(word.pron)) {
            // The pronunciation is wrapped in brackets and parsed as HTML, so markup or entities
            // in pron render as formatted text. When pron is blank the view keeps whatever
            // visibility it already had.
            mTvPronu.setText(Html.fromHtml("["
                    + word.pron
                    + "]"));
            mTvPronu.setVisibility(View.VISIBLE);
        }
        // A positive learningId marks the word as already in the plan: the in-plan notice replaces
        // the add button.
        if (word.learningId > 0) {
            mInPlan.setVisibility(View.VISIBLE);
            mBtnAdd.setVisibility(View.GONE);
        } else {
            mInPlan.setVisibility(View.GONE);
            mBtnAdd.setVisibility(View.VISIBLE);
        }
        mBtnAudio.setVisibility(View.VISIBLE);
    }

    private void renderExamples(List<Example> exList) {
        mExampleContainer.setVisibility(View.VISIBLE);
        // Old example views are removed first, so each call replaces the list rather than
        // appending to it.
        mExampleContainer.removeAllViews();
        for (Example ex : exList) {
            ExampleView exView = new ExampleView(getActivity());
            exView.setHighLightColor(getResources().getColor(R.color.sr_green_text));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The margins are given in dip, 6 on top and 10 below, and converted to pixels for the
            // current screen density.
            params.topMargin = UiUtil.dip(getActivity(), 6);
            params.bottomMargin = UiUtil.dip(getActivity(), 10);
            exView.render(ex, true, true);
            mExampleContainer.addView(exView.getView(), params);
        }
    }

    private void addCurrentWord() {
        // Nothing is sent until a word has been loaded, because the request needs its objectId.
        if (mCurrentWord == null) {
            return;
        }
        showProgressDialog();
        mClient.add(getActivity(), mCurrentWord.objectId, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement content) {
                if (isAttached()) {
                    // The button becomes INVISIBLE rather than GONE, which keeps its space in the
                    // layout.
                    mBtnAdd.setVisibility(View.INVISIBLE);
                    mWordAdded.setVisibility(View.VISIBLE);
                    if (mHolder != null) {
                        // The holder is told only on success and only while attached.
                        mHolder.onWordAdded(mCurrentWord);
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement content) {
                dismissProgressDialog();
                showToast("添加失败");
            }
        });
    }

    private void forgetCurrentWord() {
        if (mCurrentWord == null) {
            return;
        }
        showProgressDialog();
        // The word is removed from the plan by its learningId, not by its objectId.
        mClient.forgot(getActivity(), mCurrentWord.learningId, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement content) {
                if (isAttached()) {
                    // On success the in-plan notice is hidden and mWordAdded is shown; the failure
                    // branch leaves the view unchanged and shows a toast.
                    mInPlan.setVisibility(View.INVISIBLE);
                    mWordAdded.setVisibility(View.VISIBLE);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement content) {
                dismissProgressDialog();
                showToast("操作失败");
            }
        });
    }

    private void renderInitStatus() {
        // Resets the search text and every result view, including the not-found message, so a new
        // result or error starts from an empty view.
        mSearchWord.setText("");
        mTvPronu.setText("");
        mTvPronu.setVisibility(View.INVISIBLE);
        mTvContent.setVisibility(View.INVISIBLE);
        mTvDefinition.setVisibility(View.INVISIBLE);
        mWordAdded.setVisibility(View.INVISIBLE);
        mTvNotFound.setVisibility(View.GONE);
        mBtnAdd.setVisibility(View.INVISIBLE);
        mBtnAudio.setVisibility(View.INVISIBLE);
        mInPlan.setVisibility(View.INVISIBLE);
        mExampleContainer.setVisibility(View.INVISIBLE);
    }

    private void render404(String expMsg) {
        mTvNotFound.setVisibility(View.VISIBLE);
        mTvNotFound.setText(expMsg);
    }

    private void installApp() {
        if (isAttached()) {
            // OPen the app if it is installed
            Intent toOpen = getActivity().getPackageManager()
                    .getLaunchIntentForPackage("com.solvilix.words");
            // A null launch intent means the package cannot be launched on this device, so the
            // fallback asks the server for its app list.
            if (toOpen != null) {
                startActivity(toOpen);
            } else {
                // Open market
                mClient.displayAndroid(getActivity(), new ModelResponseHandler<App>(App.class) {
                    @Override
                    public void onSuccess(int statusCode, List<App> data) {
                        // Only the first app whose identifier matches is opened; when none
                        // matches, nothing happens.
                        if (isAttached() && data != null) {
                            for (App app : data) {
                                // 识别Android版本的app
                                if (StringUtils.equals(app.identifier, "com.solvilix.words")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // rateUrl is resolved against APIClient.HOST, so a relative
                                    // path from the server becomes a full URL for ACTION_VIEW.
                                    String down = HttpClient.getAbsoluteUrl(app.rateUrl, APIClient.HOST);
                                    intent.setData(Uri.parse(down));
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement content) {
                        // Shared handling runs first; a toast with the message appears only when
                        // handleCommonException does not consume the error.
                        if (!handleCommonException(e)) {
                            showToast(e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Only one player exists at a time: the previous one is released before a new one replaces it.
     * On completion the button is deselected and the finished player released, but only while
     * mBtnAudio is non-null for the button; the finished player is always released.
     */
    private MediaPlayer getMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mBtnAudio != null) {
                    mBtnAudio.setSelected(false);
                }
                mp.release();
            }
        });
        return mMediaPlayer;
    }

    private void playSound() {
        if (mBtnAudio != null) {
            mBtnAudio.setSelected(true);
        }

        // The button is selected before the request so it shows activity while the sound
        // downloads. The success callback receives a local file path, not audio data.
        mClient.cacheSound(mCurrentWord.usAudio, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                if (isAttached()) {
                    FileInputStream fis = null;
                    try {
                        // The cached file is opened and its descriptor handed to a fresh player;
                        // prepare is synchronous, so start follows it directly.
                        fis = new FileInputStream(content);

                        MediaPlayer mp = getMediaPlayer();
                        mp.setDataSource(fis.getFD());
                        mp.prepare();
                        mp.start();
                        fis.close();
                    } catch (Exception e) {
                        // Any failure in opening, preparing or starting closes the stream quietly,
                        // unselects the button and shows a toast.
                        IOUtils.closeQuietly(fis);
                        if (mBtnAudio != null) {
                            mBtnAudio.setSelected(false);
                        }
                        showToast("播放失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                // The base handler runs first; the button is unselected only while attached, since
                // the view may be gone.
                super.onFailure(e, content);
                if (isAttached() && mBtnAudio != null) {
                    mBtnAudio.setSelected(false);
                }
            }
        });
    }

    public void makeSureInModeQuery() {
        // Runs before the mode check, so the content is cleared even when the mode is already
        // query.
        renderInitStatus();
        if (mSearchMode == MODE_QUERY) {
            return;
        }
        mDrag.setVisibility(View.GONE);
        mBtnArrow.setVisibility(View.VISIBLE);
        mRootView.removeView(mSearchBarContainer);
        // Removing and re-adding at index 0 puts the search bar above the results; quick mode
        // instead appends it at the bottom.
        mRootView.addView(mSearchBarContainer, 0);
        mRootView.requestLayout();
        mSearchMode = MODE_QUERY;
    }

    public void makeSureInModeQuick() {
        renderInitStatus();
        if (mSearchMode == MODE_QUICK) {
            return;
        }
        mDrag.setVisibility(View.VISIBLE);
        mBtnArrow.setVisibility(View.GONE);
        mRootView.removeView(mSearchBarContainer);
        // Without an index the bar is added last, below the results, while the drag bar is shown
        // and the arrow hidden.
        mRootView.addView(mSearchBarContainer);
        mRootView.requestLayout();
        mSearchMode = MODE_QUICK;
    }

    @Override
    public void onDestroy() {
        // Releases the player when the fragment is destroyed and drops the reference.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved without a word, so the examples are never restored on their own.
        if (mCurrentWord != null) {
            outState.putString("word", Model.toJson(mCurrentWord));
            outState.putString("example", Model.toJson(mCurrentExamples));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showProgressDialog() {
        // Uses the inline indicator in the layout instead of a dialog, so it works only after
        // onCreateView has bound mIndicatorWrapper.
        mIndicatorWrapper.showIndicator();
    }

    @Override
    public void dismissProgressDialog() {
        mIndicatorWrapper.hideIndicator();
    }

    /**
     * The host activity implements this interface: it gets arrow clicks, always with false from
     * this fragment, and each word added successfully.
     */
    public static interface FragmentHolder {

        /**
         * 随着向下拖动管理
         */
        void onArrowButtonClick(boolean down);

        /**
         * 添加单词
         */
        void onWordAdded(Word word);
    }
}
