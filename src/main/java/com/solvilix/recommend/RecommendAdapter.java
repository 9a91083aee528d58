/*
 * Binds a list of App objects to ListView rows built from item_app, each row showing an icon
 * loaded from a URL, a title and a description. The list reference is kept as given, so later
 * changes to it show up when the rows are redrawn.
 */
package com.solvilix.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solvilix.R;
import com.solvilix.model.App;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private List<App> mRecommendApps;
	private LayoutInflater mInflater;
	public RecommendAdapter(Context context,List<App> recommendApps){
		mRecommendApps = recommendApps;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never asks getView for a position.
		return mRecommendApps == null ? 0 : mRecommendApps.size();
	}

	@Override
	public App getItem(int position) {
		return mRecommendApps == null ? null : mRecommendApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows inflate and look up their child views; recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_app, null);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text_icon);
			holder.icon = (SmartImageView) convertView
					.findViewById(R.id.img_icon);
			holder.descp = (TextView) convertView.findViewById(R.id.text_description);
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// SmartImageView fetches the icon from imageUrl.
		holder.icon.setImageUrl(mRecommendApps.get(position).imageUrl);
		holder.name.setText(mRecommendApps.get(position).title);
		holder.descp.setText(mRecommendApps.get(position).description);
		return convertView;
	}
	private class ViewHolder {
		TextView descp;
        SmartImageView icon;
        TextView name;
    }
}
