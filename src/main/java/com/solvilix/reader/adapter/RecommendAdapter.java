/*
 * Feeds a list of apps to a list view, showing each app's title and loading its icon from the
 * app's image URL into a SmartImageView. The adapter keeps the list passed to the constructor by
 * reference. A null list counts as empty in getCount, getItem and getItemId.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solvilix.model.App;
import com.solvilix.reader.R;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
   private List<App> mRecommendAPPs;
   private LayoutInflater mInflater;

   public RecommendAdapter(Context context, List<App> apps) {
      mRecommendAPPs = apps;
      mInflater = LayoutInflater.from(context);
   }

   @Override
   public int getCount() {
      return mRecommendAPPs == null ? 0 : mRecommendAPPs.size();
   }

   @Override
   public Object getItem(int position) {
      return mRecommendAPPs == null ? null : mRecommendAPPs.get(position);
   }

   @Override
   public long getItemId(int position) {
      return mRecommendAPPs == null ? 0 : position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      // A row is inflated and its two views cached in a ViewHolder only when no recycled view is
      // given; otherwise the cached views are reused.
      if (convertView == null) {
         convertView = mInflater.inflate(R.layout.item_app, null);
         holder = new ViewHolder();
         holder.appName = (TextView) convertView.findViewById(R.id.text_icon);
         holder.icon = (SmartImageView) convertView
               .findViewById(R.id.img_icon);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder)convertView.getTag();
      }
      // getView reads the list without a null check, which holds because the framework asks only
      // for positions below getCount, and getCount is 0 for a null list.
      holder.icon.setImageUrl(mRecommendAPPs.get(position).imageUrl);
      String strAppName = mRecommendAPPs.get(position).title;
      holder.appName.setText(strAppName);
      return convertView;
   }

   final class ViewHolder {
      TextView    appName;
      SmartImageView icon;
   }

}
