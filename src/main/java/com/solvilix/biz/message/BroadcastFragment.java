/*
 * Shows the latest broadcasts from BroadcastService in a list and turns a tap on a row into link
 * handling. onActivityCreated starts loadBroadcasts. On success the results are appended both to
 * the broadcasts field and to the adapter, so a click position indexes the same item the adapter
 * shows. On failure the indicator shows its failure state, and its failure listener calls
 * loadBroadcasts again. Each request runs on the io scheduler, delivers on the main thread and is
 * unsubscribed when the fragment reaches DESTROY.
 */
package com.solvilix.biz.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.BroadcastService;
import com.solvilix.biz.common.api.service.TrackService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.Broadcast;
import com.solvilix.biz.common.util.WebUrlDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class BroadcastFragment extends BizBase {

    /**
     * Holds the loading and failure states around the list; the show and hide helpers below
     * null-check it, so they do nothing before onCreateView has set it.
     */
    private IndicatorWrapper indicatorWrapper;
    private BroadcastAdapter adapter;

    /**
     * Kept in the same order as the adapter's items so the click handler can look up a row by
     * position; loadBroadcasts only appends to it and never clears it.
     */
    private List<Broadcast> broadcasts = new ArrayList<Broadcast>();
    /**
     * Used with find(), so a URL that contains this prefix anywhere, over http or https, is
     * treated as a track URL.
     */
    private final Pattern trackUrlPattern = Pattern.compile("(http|https)://www.wordstudy.example/track/");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_broadcast,
                container, false);
        indicatorWrapper = (IndicatorWrapper) view.findViewById(R.id.indicator_wrapper);
        // 注册失败监听
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                // A retry from the failure state runs the whole load again, including the loading
                // indicator.
                loadBroadcasts();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.broadcast_list);
        adapter = new BroadcastAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (broadcasts == null || position < 0 || position >= broadcasts.size()) {
                    return;
                }
                Broadcast broadcast = broadcasts.get(position);
                // A broadcast with blank content has nothing to open, so the tap is ignored.
                if (StringUtils.isBlank(broadcast.content)) {
                    return;
                }
                // The content is parsed as HTML only to reach its anchor links; the rendered text
                // is not shown. Content without any link leaves the tap with no effect.
                Spanned ss = Html.fromHtml(broadcast.content);
                URLSpan[] urlSpans = ss.getSpans(0, ss.length(), URLSpan.class);
                if (urlSpans == null || urlSpans.length <= 0) {
                    return;
                }
                // Spans are tried in order. The first span the dispatcher accepts, the first
                // track URL, or the first viewer started ends the loop.
                for (URLSpan span : urlSpans) {
                    if (WebUrlDispatcher.dispatch((SnapshotFeedbackActivity)getActivity(), span.getURL(), true)) {
                        return;
                    } else if (trackUrlPattern.matcher(span.getURL()).find()) {
                        // A track URL is not opened directly; sendTrack asks the server for the
                        // destination and dispatches that instead.
                        sendTrack(span.getURL());
                        return;
                    } else {
                        // This branch returns once a viewer starts. A failure to start a viewer
                        // is ignored and the loop goes on to the next span.
                        try {
                            // ACTION_VIEW lets whichever installed app handles the URI's scheme
                            // open it. startActivity throws when no app matches, and the catch
                            // below absorbs that.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(span.getURL()));
                            startActivity(intent);
                            return;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Sends the track URL to TrackService and treats the returned string as the URL to open. The
     * loading indicator is shown first and is hidden in onSuccess. Errors go to handleException,
     * and only when that returns false is the error message shown as a toast.
     */
    private void sendTrack(String url) {
        showLoading();
        TrackService.getInstance(getActivity()).track(url)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<String>() {
                    @Override
                    public void onSuccess(String s) {
                        hideLoading();
                        // Uses the two-argument dispatch, unlike the three-argument call in the
                        // click handler.
                        WebUrlDispatcher.dispatch((SnapshotFeedbackActivity)getActivity(), s);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView has set indicatorWrapper and adapter,
        // which the callbacks use.
        loadBroadcasts();
    }

    /**
     * Fetches the latest broadcasts and adds them after any loaded before, in both the field and
     * the adapter. The indicator shows loading until one of the callbacks runs.
     */
    private void loadBroadcasts() {
        showIndicatorLoading();
        BroadcastService.getInstance(getActivity())
                .getLatestBroadcast()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<Broadcast>>() {
                    @Override
                    public void onSuccess(List<Broadcast> data) {
                        onBroadcastsLoaded(data);
                    }

                    public void onBroadcastsLoaded(List<Broadcast> data) {
                        hideIndicatorLoading();
                        // The field and the adapter get the same list in the same order, which the
                        // position lookup in the click handler depends on.
                        broadcasts.addAll(data);
                        adapter.addBroadcasts(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showFailure();
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }

                    @Override
                    public void onAuthenticationFailure() {
                        // An authentication failure hides the indicator and shows a login-timeout
                        // toast. It does not enter the failure state, so no retry is offered
                        // through the failure listener.
                        hideIndicatorLoading();
                        toast("登录超时，请重新登录");
                    }
                });
    }

    /**
     * These three helpers forward to indicatorWrapper only when it is set.
     */
    private void showIndicatorLoading() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showLoading();
        }
    }

    private void hideIndicatorLoading() {
        if (indicatorWrapper != null) {
            indicatorWrapper.hideLoading();
        }
    }

    private void showFailure() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showFailure();
        }
    }
}
