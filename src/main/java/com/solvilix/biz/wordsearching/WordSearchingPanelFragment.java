/*
 * Looks up a word and fills a result panel with it. search replaces any earlier lookup through
 * reset, shows a loading message, and keeps the returned Search. Later actions read that Search:
 * playing the pronunciation and switching the Collins sense. Both network calls are bound to the
 * fragment's lifecycle, and onCreateView must run before search because search uses the views
 * without a null check.
 */
package com.solvilix.biz.wordsearching;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.base.android.BaseFragment;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.CollinsService;
import com.solvilix.biz.common.api.service.SearchService;
import com.solvilix.biz.common.app.PronounceMode;
import com.solvilix.biz.common.model.Search;
import com.solvilix.biz.common.util.BdcSettingStore;
import com.solvilix.biz.common.util.WordAudioPlayer;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The content of the word-searching panel: looks a word up and shows the result (pronunciation,
 * definitions, Collins senses) in a WordSearchingResultView.
 */
public class WordSearchingPanelFragment extends BaseFragment {

    /**
     * Told when a search ends, with whether it found the word.
     */
    public interface SearchCallback {
        /**
         * Called on the main thread, with true after a result is shown and false after the error
         * message is shown.
         */
        void onSearchingFinish(boolean success);
    }

    private WordSearchingResultView resultView;
    private View resultContainer;
    private TextView messageView;
    /**
     * Null until a search succeeds and again after reset; playAudio and changeSense do nothing
     * while it is null.
     */
    private Search search;
    /**
     * Tracks only the lookup. A sense change in flight is not held here, so reset cannot stop it.
     */
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_word_searching_panel, container, false);
        resultContainer = view.findViewById(R.id.word_searching_result);
        messageView = (TextView) view.findViewById(R.id.word_searching_message);
        resultView = new WordSearchingResultView(getActivity(), resultContainer);
        resultView.bindViews();
        // Only the sense-click and pronunciation-click callbacks do anything; the others are left
        // empty.
        resultView.setListener(new WordSearchingResultView.ResultListener() {
            @Override
            public void onLayoutReady() {
            }

            @Override
            public void onCollinsItemClick(int position) {
                changeSense(position);
            }

            @Override
            public void onPronunciationClick(View v) {
                playAudio(v);
            }

            @Override
            public void onCheckCollinsClick() {
                // The Collins add-on's introduction and purchase screens are not in this build.
            }

            @Override
            public void onCollinsSignClick() {
            }
        });
        // Starts with the result and the message hidden.
        reset();
        return view;
    }

    /**
     * Clears the last result and stops a search still running.
     */
    public void reset() {
        // Unsubscribing first means a late response cannot overwrite the cleared panel.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        search = null;
        // reset may run before onCreateView. resultView and messageView are assigned together
        // there, so checking one covers both.
        if (resultView != null) {
            resultView.resetViews();
            messageView.setVisibility(View.GONE);
        }
    }

    public void search(String keyword, final SearchCallback callback) {
        reset();
        // The loading text stays visible until the response arrives; on failure it is replaced by
        // the error text.
        messageView.setText(com.solvilix.R.string.word_searching_loading);
        messageView.setVisibility(View.VISIBLE);
        subscription = SearchService.getInstance(getActivity())
                .searchVocabulary(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Search>bindToLifecycle())
                .subscribe(new SBRespHandler<Search>() {
                    @Override
                    public void onSuccess(Search data) {
                        search = data;
                        messageView.setVisibility(View.GONE);
                        resultView.showSearch(data);
                        // The callback is optional; a null one is skipped on both paths.
                        if (callback != null) callback.onSearchingFinish(true);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        messageView.setText(e.getMessage());
                        messageView.setVisibility(View.VISIBLE);
                        if (callback != null) callback.onSearchingFinish(false);
                    }
                });
    }

    private void playAudio(View view) {
        // Nothing plays until a search has returned audio addresses.
        if (search == null || search.audioAddresses == null) return;
        PronounceMode mode = BdcSettingStore.getPlayMode(getActivity());
        String name = WordAudioPlayer.buildAudioFileName(search.audioName, mode);
        // UK mode uses the uk address list; every other mode falls to us. The file name also
        // depends on the mode, so the two accents are named differently.
        if (mode == PronounceMode.UK) {
            WordAudioPlayer.playWordList(getActivity(), search.audioAddresses.uk, name, view);
        } else {
            WordAudioPlayer.playWordList(getActivity(), search.audioAddresses.us, name, view);
        }
    }

    /**
     * A Collins sense other than the shown one was picked: it becomes the word's sense, which
     * needs the word in the learning list.
     */
    private void changeSense(final int senseId) {
        if (search == null) return;
        // A learningId of -1 gets a toast and no request is sent.
        if (search.learningId == -1) {
            Toast.makeText(getActivity(), "你需要先把单词 [添加] 到学习计划中！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captures the Search the request is about.
        final Search changed = search;
        CollinsService.getInstance(getActivity())
                .updateDefinitions(search.learningId, senseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        // Drops a late reply if reset or a new search has replaced search in the
                        // meantime. The reference check keeps the old word's sense from being
                        // applied to the new word.
                        if (search != changed) return;
                        search.senseId = senseId;
                        resultView.refresh(search);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
