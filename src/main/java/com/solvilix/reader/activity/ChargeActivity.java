/*
 * Top-up screen listing fixed amounts, each shown as a price and the coins it buys. Tapping a row
 * opens a confirmation fragment positioned just under that row. Confirming pops the fragment and
 * starts payment for the amount, and closing only pops it. The fragment is on the back stack, so
 * Back also dismisses it.
 */
package com.solvilix.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.payment.PaymentActivity;
import com.solvilix.reader.R;
import com.solvilix.reader.fragment.ConfirmChargeFragment;

@SuppressLint("NewApi")
public class ChargeActivity extends BaseActivity implements ConfirmChargeFragment.FragmentHolder {

	public static Intent createIntent(Context context) {
		return new Intent(context, ChargeActivity.class);
	}

	/**
	 * Field initialisers run in order, so the rate is already set when the array below is built.
	 */
	private int EXCHANGE_RATE = 100;
	/**
	 * Coins are rmb times the rate, so 10 gives 1000 and 200 gives 20000.
	 */
	private final ChargeItem[] mChargeItems = {
		new ChargeItem(10, EXCHANGE_RATE), 
		new ChargeItem(20, EXCHANGE_RATE), 
		new ChargeItem(50, EXCHANGE_RATE), 
		new ChargeItem(100, EXCHANGE_RATE),
		new ChargeItem(200, EXCHANGE_RATE)
		};
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each row carries its ChargeItem as its tag, set in render.
			ChargeItem item = (ChargeItem) v.getTag();
			openConfirm(v, item);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		render();
	}
	
	private void render() {
		LinearLayout mContainer = (LinearLayout) findViewById(R.id.container);
		mContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				d(event.toString());
				// Returning false leaves the touch unconsumed, so the rows still receive their
				// clicks.
				return false;
			}
		});
		LayoutInflater inflater = LayoutInflater.from(this);
		// Clearing first keeps repeated calls from adding the rows twice.
		mContainer.removeAllViews();
		for(ChargeItem item : mChargeItems) {
			TextView view = (TextView) inflater.inflate(R.layout.charge_item, null);
			view.setTag(item);
			view.setOnClickListener(mClickListener);
			view.setText(renderText(item), TextView.BufferType.SPANNABLE);
			mContainer.addView(view);
		}
	}
	
	/**
	 * Builds the amount, its unit, a five-space gap, the purchase word, another gap, then the coin
	 * count and its unit. For 10, the rmb unit span starts at index 2 at 0.4x size, the purchase
	 * word is at 0.8x, and the coin unit is at 0.4x. The numbers keep full size.
	 */
	private SpannableString renderText(ChargeItem item) {
    	String rmb = Integer.toString(item.rmb);
    	String coins = Integer.toString(item.coins);
    	String purchase = getString(R.string.purchase);
    	String rmb_unit = getString(R.string.rmb_unit);
    	String coins_unit = getString(R.string.coins_unit);
    	String table = "     ";
        SpannableString text = new SpannableString(rmb + rmb_unit + table + purchase + table + coins + coins_unit);
        int rel = rmb.length();
        text.setSpan(new RelativeSizeSpan(0.4f), rel, rel + rmb_unit.length(), 0);
        rel += rmb_unit.length() + table.length();
        text.setSpan(new RelativeSizeSpan(0.8f), rel, rel + purchase.length(), 0);
        // Moves past the purchase word, the second gap and the coin digits, so the last span
        // covers only the coin unit.
        rel += purchase.length() + table.length() +coins.length();
        text.setSpan(new RelativeSizeSpan(0.4f), rel, rel + coins_unit.length(), 0);
    	return text;
    }

	public void openConfirm(View v, ChargeItem item) {
		int[] loc = new int[2];
		// loc receives the row's horizontal centre and bottom edge in the container's coordinates.
		findLocation(loc, v, R.id.container);
		ConfirmChargeFragment fragment = ConfirmChargeFragment.newInstance(item, loc);
		FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
		trasaction.add(R.id.payment_container, fragment);
		trasaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Back-stack entry lets closeConfirm and the Back key both remove the overlay.
		trasaction.addToBackStack(null);
		trasaction.commit();
	}
	
	public void closeConfirm() {
		getSupportFragmentManager().popBackStackImmediate();
	}

	@Override
	public void confirm(int rmb) {
		// The overlay is popped before payment starts, so returning from payment shows the plain
		// list.
		closeConfirm();
		PaymentActivity.start(this, rmb);
	}

	@Override
	public void requestClose() {
		closeConfirm();
	}

	public static final class ChargeItem {
		private int rmb;
		private int coins;

		ChargeItem(int rmb, int rate) {
			this.rmb = rmb;
			this.coins = rmb * rate;
		}

		public int getRmb() {
			return rmb;
		}

		public int getCoins() {
			return coins;
		}

	}
	
	/**
	 * Adds each ancestor's left and top offsets until it reaches the view with the given id. For
	 * example, a row with left 0, right 200 and bottom 80, inside a parent at top 40 that sits
	 * directly in the container, gives x 100 and y 120. A parent with that id must exist above v.
	 */
	public void findLocation(int[] loc, View v, int id) {
		int y = v.getBottom();
		int x = ( v.getLeft() + v.getRight() ) / 2;
		View parent = (View) v.getParent();
		
		while ( parent.getId() != id ) {
			y += parent.getTop();
			x += parent.getLeft();
			parent = (View) parent.getParent();
		}
		loc[0] = x;
		loc[1] = y;
	}
}
