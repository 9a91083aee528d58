/*
 * Loads the FAQ list from HelpService on an io thread and delivers it on the main thread until the
 * fragment is destroyed. Full items go into faqs and only their titles into the adapter, in the
 * same order, so a tapped row's position picks its FAQ. A failed load shows the retry state, and a
 * retry reloads the list.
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
import com.solvilix.biz.common.model.FAQDetail;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * FeedbackActivity's first tab: the frequently asked questions. A question that points at a help
 * article in use opens that article; any other opens its own answer.
 */
public class FAQFragment extends BizBase {

    private IndicatorWrapper indicator;
    private ArrayAdapter<String> adapter;
    /**
     * Same order as the adapter's rows; rewritten as a whole on each successful load.
     */
    private final List<FAQDetail> faqs = new ArrayList<FAQDetail>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_help_list, container, false);
        indicator = (IndicatorWrapper) view.findViewById(R.id.indicator_wrapper);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadFaqs();
            }
        });
        // Starts empty; rows are added only when a load succeeds.
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) view.findViewById(R.id.help_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position works as an index here only because faqs and the adapter are refilled
                // together.
                FAQDetail faq = faqs.get(position);
                // A null target article, or one that is not in use, falls back to the FAQ's own
                // title and content.
                if (faq.targetArticle != null && faq.targetArticle.isInUse) {
                    startActivity(HelpDetailActivity.createIntent(getActivity(), faq.targetArticle.slug));
                } else {
                    startActivity(FAQDetailActivity.createIntent(getActivity(), faq.title, faq.content));
                }
            }
        });
        loadFaqs();
        return view;
    }

    private void loadFaqs() {
        indicator.showLoading();
        HelpService.getInstance(getActivity()).getFaqs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<FAQDetail>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<FAQDetail>>() {
                    @Override
                    public void onSuccess(List<FAQDetail> data) {
                        // Both lists are cleared before refilling, so a retry after an earlier
                        // success does not add duplicate rows.
                        faqs.clear();
                        faqs.addAll(data);
                        adapter.clear();
                        for (FAQDetail faq : data) {
                            adapter.add(faq.title);
                        }
                        indicator.hideLoading();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        indicator.showFailure();
                        // handleException is tried first; the raw message is toasted only when it
                        // returns false.
                        if (!handleException(e)) {
                            toast(e.getMessage());
                        }
                    }
                });
    }
}
