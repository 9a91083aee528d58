/*
 * Shows a purchase popup for one book, anchored by a bubble arrow at a given screen point.
 * newInstance packs the book id, price, user balance and anchor coordinates into arguments, which
 * every getter reads back. onCreateView positions the bubble and panel, and renderDate shows price
 * and balance and sets the button to buy or recharge. A buy calls mClient.buyBook behind a
 * progress dialog; success switches to the success panel and tells the host, failure shows an
 * alert. The host must implement FragmentHolder to handle close, recharge, read and purchase
 * success.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseFragment;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.model.Book;

public class PaymentFragment extends BaseFragment<ReaderClient> {

    FrameLayout f;
    private TextView mPriceView;
    private TextView mRemainView;
    private View mInsufficientView;
    private Button mBuyButton;
    private ImageButton mCloseButton;
    private Button mReadButton;
    private FragmentHolder mHolder;
    private View mSuccessView;

    /**
     * Values go into the arguments Bundle, so they survive fragment recreation. The balance is
     * captured once from book.userInfo here and is never re-read inside this fragment.
     */
    public static PaymentFragment newInstance(Book book,int px, int py) {
        PaymentFragment f = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("cover_url", book.coverUrl);
        args.putInt("id", book.id);
        args.putInt("px", px);
        args.putInt("py", py);
        args.putInt("price", book.price);
        args.putInt("remain", book.userInfo.balance);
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

    /**
     * The getters read the arguments on every call; a missing key yields 0.
     */
    private int getPrice() {
        return getArguments().getInt("price");
    }

    private int getRemian() {
        return getArguments().getInt("remain");
    }

    private int getPx() {
        return getArguments().getInt("px");
    }

    private int getPy() {
        return getArguments().getInt("py");
    }

    private int getBookId(){
        return getArguments().getInt("id");
    }

    private void buy() {
        // The progress dialog is dismissed in both the success and the failure callback.
        showProgressDialog();
        mClient.buyBook(getActivity(), getBookId(),
                new DataResponseHandler() {

                    @Override
                    public void onSuccess(int status, JsonElement element) {
                        dismissProgressDialog();
                        // The success panel is rendered before the host is notified.
                        renderBuySuccess();
                        mHolder.onBuySuccess();
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                        dismissProgressDialog();
                        // The fragment may have detached while the request was pending, so the
                        // activity is checked for null, and the dialog is shown only if the
                        // activity is not finishing.
                        if (getActivity() != null) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.fail_buy_book)
                                    .setMessage(e.getMessage())
                                    .setPositiveButton(getString(R.string.ok), null)
                                    .create();
                            if(!getActivity().isFinishing()){
                                dialog.show();
                            }
                        }
                    }
                });
    }

    private void recharge() {
        mHolder.onRecharge();
    }

    private void read() {
        mHolder.onReadClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_payment, container, false);

        mPriceView = (TextView) v.findViewById(R.id.price);
        mRemainView = (TextView) v.findViewById(R.id.remain);
        mInsufficientView = (TextView) v.findViewById(R.id.insufficient);
        mBuyButton = (Button) v.findViewById(R.id.btn_buy);
        mReadButton = (Button) v.findViewById(R.id.btn_read);
        mCloseButton = (ImageButton) v.findViewById(R.id.close);
        mSuccessView = (View) v.findViewById(R.id.panel_success);
        renderDate();

        // A clickable root consumes touches that no child handles, so they do not reach views
        // behind the popup, and such a tap asks the host to close it.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHolder.requestClose();
            }
        });

        ImageView up = (ImageView) v.findViewById(R.id.bubble_up);
        ViewGroup.MarginLayoutParams upLp = (ViewGroup.MarginLayoutParams)up.getLayoutParams();
        // Centres the bubble tip horizontally on px: with px 300 and a 40-pixel-wide drawable,
        // leftMargin is 280. Its top sits at py.
        upLp.topMargin = getPy();
        upLp.leftMargin = getPx()- up.getDrawable().getMinimumWidth()/2;

        View c = (View) v.findViewById(R.id.container);
        ViewGroup.MarginLayoutParams cLp = (ViewGroup.MarginLayoutParams)c.getLayoutParams();
        // The panel starts directly below the bubble: with py 200 and a 20-pixel-tall drawable,
        // topMargin is 220. The margins change before the first layout, so they take effect
        // without a requestLayout.
        cLp.topMargin = upLp.topMargin + up.getDrawable().getMinimumHeight();


        return v;
    }

    /**
     * Fills in price and balance and picks the buy or recharge state; it also dismisses any
     * progress dialog that is showing.
     */
    private void renderDate() {
        dismissProgressDialog();
        mPriceView.setText(getString(R.string.ph_price_pay, getPrice()));
        String phRemain = getString(R.string.ph_account_remain);
        // The index of "%d" is taken before formatting, and the number replaces it at that
        // position. The span therefore runs from the start of the number to the end of the text:
        // for a pattern like "Balance %d coins" and 50, it colours "50 coins".
        int i = phRemain.indexOf("%d");
        phRemain  = String.format(phRemain, getRemian());
        SpannableString text = new SpannableString(phRemain);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sr_green_text)), i, phRemain.length(), 0);


        mRemainView.setText(text, TextView.BufferType.SPANNABLE);

        // A balance exactly equal to the price counts as enough.
        if (getRemian() >= getPrice()) {
            renderBuy();
        } else {
            renderRecharge();
        }

        mBuyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The same comparison is made again at click time on the same arguments, so the
                // action always matches the label chosen above.
                if (getRemian() >= getPrice())
                    buy();
                else
                    recharge();

            }
        });

        mReadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                read();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHolder.requestClose();
            }
        });
    }

    /**
     * Each render method sets all three views, so the last one called fully decides the panel
     * state; none of them touches mReadButton.
     */
    private void renderBuy() {
        mBuyButton.setVisibility(View.VISIBLE);
        mInsufficientView.setVisibility(View.GONE);
        mSuccessView.setVisibility(View.GONE);

        mBuyButton.setText(R.string.label_confirm_purchase);
    }

    private void renderRecharge() {
        mBuyButton.setVisibility(View.VISIBLE);
        mInsufficientView.setVisibility(View.VISIBLE);
        mSuccessView.setVisibility(View.GONE);

        mBuyButton.setText(R.string.label_recharge);
    }

    private void renderBuySuccess() {
        mBuyButton.setVisibility(View.GONE);
        mInsufficientView.setVisibility(View.GONE);
        mSuccessView.setVisibility(View.VISIBLE);
    }

    /**
     * Host contract for closing the popup, starting a recharge, opening the book and reacting to a
     * completed purchase.
     */
    public interface FragmentHolder {

        public void requestClose();

        public void onRecharge();

        public void onReadClick();

        public void onBuySuccess();
    }

}
