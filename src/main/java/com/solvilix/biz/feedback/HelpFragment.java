/*
 * Loads the help categories and flattens them into one list: each category's name, then its
 * articles indented by four spaces. A slug list runs alongside the adapter so a tapped position
 * finds its article. Loading, failure and retry work as on the FAQ tab, and delivery stops when
 * the fragment is destroyed.
 */
package com.solvilix.biz.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.api.service.HelpService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.model.HelpCategory;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * FeedbackActivity's second tab: the help categories, each followed by its articles. An article
 * opens in HelpDetailActivity; a category row does nothing.
 */
public class HelpFragment extends BizBase {

    private IndicatorWrapper indicator;
    private ArrayAdapter<String> adapter;
    /** Slug of each row; null for a category row. */
    private final List<String> slugs = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_help_list, container, false);
        indicator = (IndicatorWrapper) view.findViewById(R.id.indicator_wrapper);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadCategories();
            }
        });
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) view.findViewById(R.id.help_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A null slug marks a category row, and the tap is ignored.
                String slug = slugs.get(position);
                if (slug != null) {
                    startActivity(HelpDetailActivity.createIntent(getActivity(), slug));
                }
            }
        });
        loadCategories();
        return view;
    }

    private void loadCategories() {
        indicator.showLoading();
        HelpService.getInstance(getActivity()).getHelpCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<HelpCategory>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<HelpCategory>>() {
                    @Override
                    public void onSuccess(List<HelpCategory> data) {
                        // Both lists are cleared together so they stay the same length after a
                        // reload.
                        slugs.clear();
                        adapter.clear();
                        for (HelpCategory category : data) {
                            // The null placeholder keeps the indexes lined up. For example,
                            // categories A with articles a1 and a2, then B with none, give rows A,
                            // a1, a2, B and slugs null, a1's, a2's, null.
                            slugs.add(null);
                            adapter.add(category.name);
                            // A category whose articles are null still gets its name row, with
                            // nothing under it.
                            if (category.articles != null) {
                                for (HelpCategory.Article article : category.articles) {
                                    slugs.add(article.slug);
                                    adapter.add("    " + article.title);
                                }
                            }
                        }
                        indicator.hideLoading();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // handleException is tried first; its message is toasted only when it
                        // returns false.
                        indicator.showFailure();
                        if (!handleException(e)) {
                            toast(e.getMessage());
                        }
                    }
                });
    }
}
