package com.solvilix.biz.group.cview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Entry of a group's six-character code. The callback hears each time the code becomes complete
 * (six characters) or incomplete again.
 */
public class CipherView extends LinearLayout {

    public static final int CIPHER_LENGTH = 6;

    private EditText input;
    private CipherCallback callback;
    private boolean complete = false;

    /**
     * The join dialog listens for onCipherResult (each complete code, and the code becoming
     * incomplete), the create screen for onCompletionChanged (each change of completeness).
     */
    public static abstract class CipherCallback {
        public void onCipherResult(boolean verified) {
        }

        public void onCompletionChanged(boolean finished) {
        }
    }

    public CipherView(Context context) {
        this(context, null);
    }

    public CipherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setGravity(Gravity.CENTER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CIPHER_LENGTH)});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean nowComplete = s.length() == CIPHER_LENGTH;
                boolean changed = nowComplete != complete;
                complete = nowComplete;
                if (callback == null) {
                    return;
                }
                if (changed) {
                    callback.onCompletionChanged(complete);
                }
                // Every complete code is a new one to check; an incomplete one only once.
                if (complete || changed) {
                    callback.onCipherResult(complete);
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCallback(CipherCallback callback) {
        this.callback = callback;
    }

    public String getPrivyCode() {
        return input.getText().toString().trim();
    }

    public EditText getInput() {
        return input;
    }
}
