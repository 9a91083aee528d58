/*
 * Adds a search view over the activity's content area and looks up a submitted word through
 * SearchService. The request runs on an IO thread, its result is handled on the main thread, and
 * the subscription ends when the activity is destroyed. On a non-null result the word screen opens
 * and the view hides. Every callback first checks that the activity exists and is not finishing.
 */
package com.solvilix.reader.controller;

import android.view.View;
import android.view.ViewGroup;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.SearchService;
import com.solvilix.biz.common.model.Search;
import com.solvilix.biz.misc.cview.SolvilixSearchView;
import com.solvilix.biz.wordsearching.WordSearchingActivity;
import com.solvilix.reader.common.BaseActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 单词查询控制器
 *
 * <pre>
 * 1. 渲染查询框并将其add到decorview中
 * 2. 显示/隐藏查询框
 * 3. 处理查询逻辑
 * </pre>
 */
public class WordSearchController {

    private BaseActivity activity;
    private SolvilixSearchView searchView;

    public WordSearchController(BaseActivity activity) {
        this.activity = activity;

        ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        searchView = new SolvilixSearchView(activity);
        decorView.addView(searchView);

        searchView.setOnQueryTextListener(new SolvilixSearchView.OnQueryTextListener() {
            @Override
            public boolean onClose() {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returns true after starting the lookup; the other two callbacks return false.
                searchWord(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Keys that are null, empty or only whitespace, and calls made while the activity is
     * finishing, return before any dialog or request.
     */
    public void searchWord(String key) {
        if(StringUtils.isBlank(key) || !isActive()) {
            return;
        }
        activity.showProgressDialog();
        SearchService.getInstance(activity)
                .searchVocabulary(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Search>() {
                    @Override
                    public void onSuccess(Search result) {
                        onSearchResult(result);
                    }

                    // A null result dismisses the dialog but leaves the search view showing.
                    public void onSearchResult(Search result) {
                        if(isActive()) {
                            activity.dismissProgressDialog();
                            if(result != null) {
                                WordSearchingActivity.start(activity, result);
                                // 查询单词完毕后隐藏查询框
                                dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if(isActive()) {
                            // The error message becomes a toast only when the activity's common
                            // handling does not take the error.
                            if(!activity.handleCommonException(error)) {
                                activity.showToast(error.getMessage());
                            }
                        }
                    }
                });
    }

    private boolean isActive() {
        return this.activity != null && !this.activity.isFinishing();
    }

    public void attachTo(View view) {
        if (searchView != null) {
            searchView.show(view);
        }
    }

    public void dismiss() {
        if (searchView != null) {
            searchView.hide();
        }
    }

    public boolean isShowing() {
        return searchView != null ? searchView.isShowing() : false;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // The cast needs the view's layout params to be MarginLayoutParams; setting them back
        // makes the new margins take effect.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        searchView.setLayoutParams(params);
    }

}
