/*
 * Backs a drawer ListView that switches between two string lists, grades and tags, shown under a
 * header with two buttons. The constructor inflates that header and adds it to the given ListView,
 * which happens before the adapter can be set on the list. Clicking a header button calls
 * setIndex, which picks the list that getCount, getItem and getView read (0 for grades, 1 for
 * tags) and refreshes the rows. setHighLight names one entry whose row text is drawn disabled.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookStoreNavigationAdapter extends BaseAdapter {

   private LayoutInflater mInflater;
   private List<String> mGradeList;
   private List<String> mTagList;
   /**
    * Picks the list to show: 0 selects mGradeList, and any other value selects mTagList.
    */
   private int          index;
   /**
    * This entry is compared with equals against each row's text, so null matches no row.
    */
   private String 		highLight;
   private HeaderView mHeaderView;

   public BookStoreNavigationAdapter(Context context, ListView lv) {
      mInflater = LayoutInflater.from(context);
      mTagList = new ArrayList<String>();
      mGradeList = new ArrayList<String>();
      index = 0;
      mHeaderView = new HeaderView(mInflater.inflate(R.layout.bs_drawer_header, null));
      lv.addHeaderView(mHeaderView.mView);
   }

   private void setIndex(int i){
      this.index = i;
      this.notifyDataSetChanged();
   }
   
   public int getIndex(){
      return index;
   }
   
   public void setHighLight(String text){
      highLight = text;
      this.notifyDataSetChanged();
   }
   
   private List<String> getCurrentList(){
      return index == 0?mGradeList:mTagList;
   }

   /**
    * Copies the given entries into the adapter's own list, so later changes to the caller's list
    * are not seen. A null argument throws from addAll.
    */
   public void setTagList(List<String> list) {
      mTagList.clear();
      mTagList.addAll(list);
      this.notifyDataSetChanged();
   }
   
   /**
    * Copies the grade entries the same way setTagList copies the tags.
    */
   public void setGradeList(List<String> list){
      mGradeList.clear();
      mGradeList.addAll(list);
      this.notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      return getCurrentList().size();
   }

   @Override
   public String getItem(int position) {
      return getCurrentList().get(position);
   }

   @Override
   public long getItemId(int position) {
      // The row position doubles as the id, so ids are reused when the other list is selected.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      // Rows are recycled: a row is inflated and its TextView cached in a ViewHolder tag only when
      // no old view is passed in.
      if (convertView == null) {
         convertView = mInflater.inflate(R.layout.bs_drawer_item,null);
         holder = new ViewHolder();
         holder.content = (TextView) convertView.findViewById(R.id.content);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }
      String name = getItem(position);
      holder.content.setText(name);
      System.out.println(name+":"+highLight);
      // The enabled state is set in both branches because a recycled row may still be disabled
      // from the entry it showed before.
      if (name.equals(highLight)) {
    	  System.out.println("highLight");
    	  holder.content.setEnabled(false);
      }else{
    	  holder.content.setEnabled(true);
      }
      return convertView;
   }

   final class ViewHolder {
      TextView content;
   }

   /**
    * The two header buttons act as tabs, and the button of the selected list is disabled so it
    * cannot be pressed again.
    */
   private class HeaderView{
      private View     mView;
      private Button   firstButton,secondButton;
      public HeaderView(View v) {
         mView = v;
         firstButton = (Button) v.findViewById(R.id.button1);
         secondButton = (Button) v.findViewById(R.id.button2);
         View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (v == firstButton) {
                  firstButton.setEnabled(false);
                  secondButton.setEnabled(true);
                  setIndex(0);
               } else {
                  firstButton.setEnabled(true);
                  secondButton.setEnabled(false);
                  setIndex(1);
               }
            }
         };
         firstButton.setOnClickListener(listener);
         secondButton.setOnClickListener(listener);
         // Starts with the first button disabled, matching the index of 0 set in the constructor.
         firstButton.setEnabled(false);
         secondButton.setEnabled(true);
      }
   }
}
