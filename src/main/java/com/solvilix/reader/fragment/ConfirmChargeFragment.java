/*
 * Shows a bubble asking the user to confirm buying a number of coins for an rmb amount, anchored
 * at a point on the screen. newInstance stores the point and the item's rmb and coin values as
 * arguments. onCreateView builds the highlighted message, wires the buttons and moves the arrow
 * and the content to that point. The host activity must implement FragmentHolder. The buy button
 * passes the rmb amount to confirm, while the close button and a tap anywhere else on the root
 * call requestClose.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.app.BaseFragment;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.ChargeActivity;

public class ConfirmChargeFragment extends BaseFragment<ReaderClient> {

   private FragmentHolder mHolder;
   private TextView mInfoView;
   private Button mBuyButton;
   private ImageButton mCloseButton;

   /**
    * These are the host's callbacks; confirm receives the rmb value, not the coin count.
    */
   public static interface FragmentHolder {
      void confirm(int rmb);
      void requestClose();
   }

   /**
    * xy must hold at least two entries, x then y, which are used directly as layout margins in
    * pixels.
    */
   public static ConfirmChargeFragment newInstance(ChargeActivity.ChargeItem item,int[] xy){
      ConfirmChargeFragment f = new ConfirmChargeFragment();
      Bundle args = new Bundle();
      args.putInt("px", xy[0]);
      args.putInt("py", xy[1]);
      args.putInt("rmb",item.getRmb());
      args.putInt("coins",item.getCoins());
      f.setArguments(args);
      return f;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         mHolder = (FragmentHolder) activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
               + " must implement FragmentHolder");
      }
   }

   private int getRmb(){
      return getArguments().getInt("rmb");
   }
   private int getCoins(){
      return getArguments().getInt("coins");
   }
   private int getPx(){
      return getArguments().getInt("px");
   }
   private int getPy(){
      return getArguments().getInt("py");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      super.onCreateView(inflater,container, savedInstanceState);
      View v = inflater.inflate(R.layout.fragment_confirm_charge,container,false);
      mInfoView = (TextView)v.findViewById(R.id.info);
      mInfoView.setText(renderText(), TextView.BufferType.SPANNABLE);
      mBuyButton = (Button)v.findViewById(R.id.btn_buy);
      mCloseButton = (ImageButton)v.findViewById(R.id.close);
      // The root consumes clicks, so a tap outside the buttons closes the bubble instead of
      // reaching the views beneath it.
      v.setClickable(true);
      v.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mHolder.requestClose();
         }
      });
      mBuyButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
            mHolder.confirm(getRmb());
         }
      });
      mCloseButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mHolder.requestClose();
         }
      });
      // place the bubble arrow under the touched point and the content below it
      ImageView ivUp = (ImageView)v.findViewById(R.id.bubble_up);
      ViewGroup.MarginLayoutParams up = (ViewGroup.MarginLayoutParams) ivUp.getLayoutParams();
      up.topMargin = getPy();
      // Centers the arrow on px. For example, px 200 with an arrow 40 px wide gives a left margin
      // of 200 - 20 = 180.
      up.leftMargin = getPx()-(ivUp.getDrawable().getMinimumWidth()/2);
      View container_v = (View) v.findViewById(R.id.container);
      ViewGroup.MarginLayoutParams container_margin = (ViewGroup.MarginLayoutParams) container_v.getLayoutParams();
      // The content starts just below the arrow, at py plus the arrow's height.
      container_margin.topMargin = up.topMargin+ivUp.getDrawable().getMinimumHeight();
      return v;
   }
   /**
    * Builds the text as prefix, space, rmb and its unit, space, the purchase word, then coins and
    * their unit.
    */
   private SpannableString renderText(){
      String prefix = getString(R.string.confirm_charge_info_prefix);
      String rmb = Integer.toString(getRmb());
      String coins = Integer.toString(getCoins());
      String purchase = getString(R.string.purchase);
      String rmbUnit = getString(R.string.rmb_unit);
      String goldenCoinsUnit = getString(R.string.golden_coins_unit);
      String blank = " ";
      int color = getResources().getColor(R.color.sr_green_text);
      SpannableString text = new SpannableString(prefix+blank+rmb+rmbUnit+blank+purchase+coins+goldenCoinsUnit);
      // highlight the price and the number of coins
      int start = prefix.length()+blank.length();
      // The first span covers the price and its unit. For example, a 5-character prefix gives
      // start 6, and "30" with a 1-character unit gives end 9.
      int end = start+rmb.length()+rmbUnit.length();
      text.setSpan(new ForegroundColorSpan(color), start, end, 0);
      // The second span skips the space and the purchase word and runs to the end, so it covers
      // the coin count and its unit.
      start = end+blank.length()+purchase.length();
      end = text.length();
      text.setSpan(new ForegroundColorSpan(color), start, end, 0);
      return text;
   }

}
