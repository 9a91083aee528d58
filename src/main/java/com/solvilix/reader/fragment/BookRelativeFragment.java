/*
 * Shows books related to one book in a three-column grid and opens BookDetailActivity for a tapped
 * book. The book id comes from the book_id argument set by newInstance. onActivityCreated calls
 * loadRelatives, which shows the loading indicator and asks BookDetailService for the list. Each
 * success builds a new BookRelativeAdapter and puts it on the RecyclerView. A failure shows the
 * failure indicator, and tapping that indicator repeats the request.
 */
package com.solvilix.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.BookDetailActivity;
import com.solvilix.reader.adapter.BookRelativeAdapter;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.BookDetailService;
import com.solvilix.reader.decoration.ItemSpacingDecoration;
import com.solvilix.reader.model.BookRelative;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookRelativeFragment extends ReaderFragment {

    private IndicatorWrapper indicator;
    private RecyclerView recyclerView;
    private BookRelativeAdapter relativeAdapter;
    private long bookId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_book_relative, container, false);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.id_relative_container);
        indicator = (IndicatorWrapper) fragmentView.findViewById(R.id.indicator_wrapper_book_relative);
        // getLong returns 0 when no book_id was set, so the fragment is meant to be created
        // through newInstance.
        bookId = getArguments().getLong("book_id");
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadRelatives();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Item spacing is added once here. loadRelatives only swaps adapters, so retries do not
        // stack decorations.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getActivity().getApplication()));
        return fragmentView;
    }

    public static BookRelativeFragment newInstance(long bookId) {
        BookRelativeFragment f = new BookRelativeFragment();
        Bundle args = new Bundle();
        args.putLong("book_id", bookId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadRelatives();
    }

    private void loadRelatives() {
        //Fixme 需要滚动到目标否？
        showLoading();
        BookDetailService.getInstance(getContext())
                .getRelativeBooks(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<BookRelative>>() {
                    @Override
                    public void onSuccess(List<BookRelative> data) {
                        handleRelatives(data);
                    }

                    // The list is put in place before the indicator is hidden, so the grid is
                    // ready when it becomes visible.
                    public void handleRelatives(List<BookRelative> data) {
                        showRelatives(data);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showError();
                    }
                });
    }


    private void showRelatives(List<BookRelative> relatives) {
        // A new adapter replaces the previous one on every load, so the results of a retry fully
        // replace what was shown.
        relativeAdapter = new BookRelativeAdapter(relatives, getContext());
        relativeAdapter.setListener(new BookRelativeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BookRelative relative) {
                // Each tap opens the detail screen for that item's id.
                Intent intent = BookDetailActivity.createIntent(getContext(), relative.getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(relativeAdapter);
    }

    /**
     * indicator is null until onCreateView runs, which is why each helper checks it.
     */
    public void showLoading() {
        if (indicator != null) {
            indicator.showIndicator();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailureIndicator();
        }
    }

    public void hideLoading() {
        if (indicator != null) {
            indicator.hideIndicator();
        }
    }
}
