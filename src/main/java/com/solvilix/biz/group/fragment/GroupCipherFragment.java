/*
 * Collects a six-character group code through a CipherView and passes it to the registered
 * CipherSubmitListener when the continue button is pressed. The view's completion callback
 * switches between the hint and the right-hand container, and a code of any other length shows a
 * toast instead.
 */
package com.solvilix.biz.group.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.group.cview.CipherView;

public class GroupCipherFragment extends BizBase implements View.OnClickListener {

    private TextView hintView;
    private CipherView cipherView;
    private LinearLayout rightContainer;

    public interface CipherSubmitListener {
        void onSubmit(String code);
    }

    /**
     * Optional. Without a listener, a valid submit does nothing.
     */
    private CipherSubmitListener submitListener;

    public static GroupCipherFragment newInstance() {
        return new GroupCipherFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.biz_fragment_group_cipher, container,
                false);
        cipherView = (CipherView) v.findViewById(R.id.cipher);
        cipherView.setCallback(cipherCallback);

        hintView = (TextView) v.findViewById(R.id.hint);
        rightContainer = (LinearLayout) v.findViewById(R.id.cipher_right_container);

        View submitButton = v.findViewById(R.id.continue_button);
        submitButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        String cipher = cipherView.getPrivyCode();
        // The length must be exactly 6, so both shorter and longer codes are rejected.
        if (cipher.length() != 6) {
            toast("请输入6位小组暗号");
        } else {
            if (submitListener != null) {
                submitListener.onSubmit(cipher);
            }
        }
    }

    /**
     * Created with the fragment and attached to the CipherView in onCreateView.
     */
    private CipherView.CipherCallback cipherCallback = new CipherView.CipherCallback() {
        @Override
        public void onCompletionChanged(boolean finished) {
            if (finished) {
                hintView.setVisibility(View.GONE);
                rightContainer.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.VISIBLE);
                rightContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Read only when the button is clicked, so it can be set before or after the view is created.
     */
    public void setSubmitListener(CipherSubmitListener listener) {
        submitListener = listener;
    }
}
