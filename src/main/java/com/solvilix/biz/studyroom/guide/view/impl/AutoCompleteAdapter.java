package com.solvilix.biz.studyroom.guide.view.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions in a one-line dropdown. A filter pass shows a copy of the allItems snapshot, which
 * each replaceItems call renews.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
  private Context context;
  private List<String> items;
  private List<String> allItems;
  private final Object lock = new Object();

  public AutoCompleteAdapter(Context context) {
    this.context = context;
    items = new ArrayList<>();
  }

  /**
   * Changes the current list in place and the snapshot that filter passes copy.
   */
  public void replaceItems(List<String> newItems) {
    synchronized (lock) {
      items.clear();
      items.addAll(newItems);
      allItems = new ArrayList<>(newItems);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
    }
    TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
    textView.setText((String) getItem(position));

    return convertView;
  }

  @Override
  public Filter getFilter() {
    // Returns a new filter on each call. The allItems snapshot lives on the adapter, so all these
    // filters share it.
    return new SuggestionFilter();
  }

  public class SuggestionFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults results = new FilterResults();

      // snapshot the current items on the first filtering
      if (allItems == null) {
        synchronized (lock) {
          allItems = new ArrayList<>(items);
        }
      }

      final int count = allItems.size();
      final ArrayList<String> newValues = new ArrayList<>();

      // every non-null item is kept, whatever the constraint
      for (int i = 0; i < count; i++) {
        final String value = allItems.get(i);
        if (value != null) {
          newValues.add(value);
        }
      }

      results.values = newValues;
      results.count = newValues.size();
      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // The filter's result list becomes items. An empty result invalidates the data set instead
      // of reporting a change.
      items = (List<String>) results.values;
      if (results.count > 0) {
        notifyDataSetChanged();
      }
      else {
        notifyDataSetInvalidated();
      }
    }
  }
}
