package com.solvilix.community.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.FootprintListAdapter;
import com.solvilix.community.model.Footprint;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The choiceness (footprint) articles, newest first, a page at a time as the list is scrolled to
 * its end; a row opens the article.
 */
public class FootprintActivity extends CommunityBaseActivity {

    private FootprintListAdapter mAdapter;
    private final List<Footprint.Article> mArticles = new ArrayList<>();
    private int mPage = 0;
    private int mTotal = -1;
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_footprint);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.list);
        mAdapter = new FootprintListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Footprint.Article article = mAdapter.getItem(position);
                if (article != null) {
                    startActivity(FootprintDetailsActivity.createIntent(FootprintActivity.this,
                            article.id));
                }
            }
        });
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    fetchArticles();
                }
            }
        });
        fetchArticles();
    }

    private void fetchArticles() {
        if (mLoading || (mTotal >= 0 && mArticles.size() >= mTotal)) {
            return;
        }
        mLoading = true;
        if (mPage == 0) {
            showProgressDialog();
        }
        mClient.footprintList(this, mPage + 1, new ModelResponseHandler<Footprint>(Footprint.class) {
            @Override
            public void onSuccess(int statusCode, Footprint footprint) {
                dismissProgressDialog();
                mLoading = false;
                if (footprint != null && footprint.articles != null) {
                    mPage++;
                    mTotal = footprint.total;
                    mArticles.addAll(footprint.articles);
                    mAdapter.setData(mArticles);
                }
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                mLoading = false;
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
