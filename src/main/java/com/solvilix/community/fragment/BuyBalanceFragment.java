/*
 * Shows a dialog for buying one charge item: it reads the price and coin amount from the host
 * activity, fetches the user's current balance, and launches a payment screen when the payment
 * image is tapped. The host must be a ChargeActivity that also implements onBalanceListener, since
 * onAttach casts it to both. The payment result comes back through onActivityResult under request
 * code 101. A RESULT_OK result swaps the purchase panel for the success panel, notifies the host
 * and shows the new balance from the result intent, while a cancelled payment closes the dialog.
 */
package com.solvilix.community.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.reader.activity.ChargeActivity;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.UserAccount;
import com.solvilix.payment.PaymentActivity;

public class BuyBalanceFragment extends DialogFragment implements View.OnClickListener {

  private LinearLayout mContainerBuy;
  private LinearLayout mContainerBuySuccess;
  private TextView mTvRMB;
  private TextView mTvCoins;
  private TextView mTvBack;
  private ImageView mIvAliPay;
  private TextView mTvUserAccount;

  private onBalanceListener mBalanceListener;
  private ChargeActivity mActivity;

  private int mRmb;
  private int mCoins;
  
  
  /**
   * Implemented by the host activity: it supplies the item being bought and is told once a payment
   * returns RESULT_OK.
   */
  public interface onBalanceListener{
    public ChargeActivity.ChargeItem getChargeItem();
    public void onBuyBalanceSuccess();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Both casts throw ClassCastException if the host activity is not a ChargeActivity that also
    // implements onBalanceListener.
    mActivity = (ChargeActivity) activity;
    mBalanceListener = (onBalanceListener)activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.community_fragment_buy_balance, container, false);
      getDialog().setCanceledOnTouchOutside(true);
      
      mContainerBuy = (LinearLayout) rootView.findViewById(R.id.container_buy);
      mContainerBuySuccess = (LinearLayout) rootView.findViewById(R.id.container_buy_success);
      mTvRMB = (TextView) rootView.findViewById(R.id.rmb);
      mTvBack = (TextView) rootView.findViewById(R.id.back);
      mTvCoins = (TextView) rootView.findViewById(R.id.coins);
      mIvAliPay = (ImageView) rootView.findViewById(R.id.image_alipay);
      mTvUserAccount = (TextView) rootView.findViewById(R.id.account_balance);
      
      mTvBack.setOnClickListener(this);
      mIvAliPay.setOnClickListener(this);
      return rootView;
  }
  
  @Override
  public void onActivityCreated(Bundle bundle) {
   super.onActivityCreated(bundle);
   // The dialog starts on the purchase panel, with the success panel hidden until a payment
   // succeeds.
   mContainerBuy.setVisibility(View.VISIBLE);
   mContainerBuySuccess.setVisibility(View.GONE);
   
   if (mBalanceListener != null){
     ChargeActivity.ChargeItem chargeItem = mBalanceListener.getChargeItem();
     mRmb = chargeItem.getRmb();
     mCoins = chargeItem.getCoins();
     
     SpannableString spanRMB = new SpannableString(mRmb + "元");
     // Only the digits are enlarged to double size; the span stops one character before the end so
     // the one-character unit suffix stays normal size, e.g. 30 gives a 3-character string and a
     // span over indices 0 to 2.
     spanRMB.setSpan(new RelativeSizeSpan(2.0f), 0, spanRMB.length()-1, 0);
     mTvRMB.setText(spanRMB);
     
     SpannableString spanCoins = new SpannableString(mCoins + "贝壳");
     // Same idea with a two-character unit suffix: 300 gives a 5-character string, so the span
     // covers indices 0 to 3, the digits only.
     spanCoins.setSpan(new RelativeSizeSpan(2.0f), 0, spanCoins.length()-2, 0);
     mTvCoins.setText(spanCoins);
   }
   
   // Only success is handled; on failure the balance view keeps whatever the layout shows.
   mActivity.getClient().userAccount(mActivity, new ModelResponseHandler<UserAccount>(UserAccount.class){

    @Override
    public void onSuccess(int statusCode, UserAccount model) {
      String balanceString = model.balance + "贝壳";
      mTvUserAccount.setText(balanceString);
    }
     
   });
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 101 is the request code used in onClick for the payment screen, so only that result is acted
    // on.
    if (requestCode == 101 && resultCode == Activity.RESULT_OK){
      mContainerBuy.setVisibility(View.GONE);
      mContainerBuySuccess.setVisibility(View.VISIBLE);
      if (mBalanceListener != null){
        mBalanceListener.onBuyBalanceSuccess();
      }
      updateBalance(data);
    } else if (requestCode == 101 && resultCode == Activity.RESULT_CANCELED){
       getDialog().dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.image_alipay){
      // Passes the amount read in onActivityCreated; it stays 0 if the listener was null there.
      Intent intent = PaymentActivity.createIntent(mActivity, mRmb);
      startActivityForResult(intent, 101);
    } else if (id == R.id.back){
      getDialog().dismiss();
      // Back closes the dialog and also finishes the host activity, unless it is already
      // finishing.
      if (isAttached()){
        mActivity.finish();
      }
    }
  }
  
  public void updateBalance(Intent data){
    // Does nothing when the fragment is detached or has no activity.
    if (isDetached() || getActivity() == null) return;
    if (data != null) {
      long coins = data.getLongExtra("extra_data", 0);
      // A missing extra reads as 0, and a 0 value leaves the balance fetched in onActivityCreated
      // on screen.
      if (coins != 0) {
        mTvUserAccount.setText(coins + "贝壳");
      }
    }
  }
  
  public boolean isAttached(){
    return mActivity != null && !mActivity.isFinishing();
  }
}
