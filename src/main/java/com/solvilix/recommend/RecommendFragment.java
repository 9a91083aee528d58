/*
 * Loads the recommended apps through the API client, drops the entry for this app's own package
 * and lists the rest with RecommendAdapter. A row tap sends the chosen App to the host through
 * FragmentHolder. The progress calls toggle an IndicatorWrapper in the layout rather than a
 * dialog. onAttach, onCreateView and onActivityCreated run in that order, so the fetch callback
 * finds the holder, package name and views set.
 */
package com.solvilix.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.App;
import com.solvilix.widget.IndicatorWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RecommendFragment extends BaseFragment<APIClient> implements AdapterView.OnItemClickListener {

	private ListView mRecommendListView;
	private List<App> mRecommendApps = new ArrayList<App>();
	private FragmentHolder mHolder;
    private IndicatorWrapper mIndicatorWrapper;
    private String mCurAppIdentifier;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        mCurAppIdentifier = activity.getPackageName();
		// The cast throws ClassCastException if the host does not implement FragmentHolder.
		mHolder = (FragmentHolder) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_recommend, null);
        mIndicatorWrapper = (IndicatorWrapper) rootView.findViewById(R.id.indicator_wrapper);
		mRecommendListView = (ListView) rootView.findViewById(R.id.recommend_app);
        mRecommendListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetching here means the views from onCreateView and the fields from onAttach already
		// exist when the callback runs.
		fetchRecommendApp();
	}

	/**
	 * 获取推荐应用
	 */
	private void fetchRecommendApp(){
		showProgressDialog();
		mClient.displayAndroid(getActivity(), new ModelResponseHandler<App>(App.class) {
			@Override
			public void onSuccess(int status, List<App> models) {
				if (!isAttached()) {
					return;
				}
				// A null result only hides the indicator and keeps whatever list was shown before.
				if (models == null) {
					dismissProgressDialog();
					return;
				}
				mRecommendApps.clear();
                for (App model:models) {
                    // Rows are rebuilt from scratch on each success and this app's own package is
                    // left out; StringUtils.equals is null-safe, so an entry with a null
                    // identifier is kept. For example, three results with one matching the package
                    // name give two rows.
                    if(!StringUtils.equals(model.identifier, mCurAppIdentifier))
                        mRecommendApps.add(model);
                }

				// The adapter wraps mRecommendApps itself, so list positions index the same list
				// that onItemClick reads.
				mRecommendListView.setAdapter(new RecommendAdapter(getActivity(), mRecommendApps));
				dismissProgressDialog();
			}

			@Override
			public void onFailure(ModelResponseException error, JsonElement errorResponse) {
				dismissProgressDialog();
				// A failure hides the indicator and, unless handleCommonException returns true,
				// shows the error message as a toast.
				if (!handleCommonException(error)){
					RecommendFragment.this.showToast(error.getMessage());	
				}
			}
		});
	}

    @Override
    public void showProgressDialog() {
        mIndicatorWrapper.showIndicator();
    }

    @Override
    public void dismissProgressDialog() {
        mIndicatorWrapper.hideIndicator();
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final  App app = mRecommendApps.get(position);
		if (app != null)
			mHolder.jumpToApp(app);
	}

	/**
	 * Container Activity must implement this interface  
	 *
	 */
	public interface FragmentHolder {
        void jumpToApp(App app);
    }
}
