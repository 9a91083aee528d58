/*
 * Wraps the input field it inflates in a TextInputLayout and chooses that field's layout from the
 * editable attribute. It then applies text colour, input type, padding, drawables and hints from
 * the same styleable attributes. initInputView must run first, because the later steps read the
 * field back through getEditText. When both a collapsed and an expanded hint are given, focus
 * changes go through a proxy around HintFocusHandler. Typing clears the error display, and
 * disabling hides the field's background until the view is enabled again.
 */
package com.solvilix.biz.common.cview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvilix.R;
import com.solvilix.biz.common.cview.proxy.HintFocusHandler;

import java.lang.reflect.Proxy;

public class SBTextInputView extends TextInputLayout {

    /**
     * Read once while the view is built; when false, the read-only layout is used and setEnabled
     * leaves the field's focus and enabled flags alone.
     */
    private boolean editable = true;
    /**
     * Last non-null background seen on the field, kept so that enabling again can put back the
     * drawable that disabling removed.
     */
    private Drawable background;
    /**
     * Both hints are read only when no plain hint is set; setText later switches to expandHint.
     */
    private String collapseHint;
    private String expandHint;

    public SBTextInputView(Context context) {
        this(context, null);
    }

    public SBTextInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBTextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = null;

        initInputView(attrs, defStyleAttr);

        if (attrs != null) {
            EditText inputView = getEditText();

            try {
                a = getContext().obtainStyledAttributes(attrs,
                        R.styleable.SBTextInputView,
                        defStyleAttr,
                        0);
                // The default of -1 is also a valid colour (opaque white), so hasValue, not a
                // comparison with -1, decides whether a colour was declared.
                int textColor = a.getColor(R.styleable.SBTextInputView_text_color, -1);
                if (a.hasValue(R.styleable.SBTextInputView_text_color))
                    inputView.setTextColor(textColor);

                int inputType = a.getInt(R.styleable.SBTextInputView_input_type, -1);
                if (inputType != -1)
                    inputView.setInputType(inputType);

                //padding
                int paddingLeft = (int) a.getDimension(R.styleable.SBTextInputView_padding_left, inputView.getPaddingLeft());
                int paddingRight = (int) a.getDimension(R.styleable.SBTextInputView_padding_right, inputView.getPaddingRight());
                int paddingTop = (int) a.getDimension(R.styleable.SBTextInputView_padding_top, inputView.getPaddingTop());
                int paddingBottom = (int) a.getDimension(R.styleable.SBTextInputView_padding_bottom, inputView.getPaddingBottom());
                inputView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                //drawables
                Drawable left = a.getDrawable(R.styleable.SBTextInputView_left_drawable);
                Drawable right = a.getDrawable(R.styleable.SBTextInputView_right_drawable);
                // Either drawable may be null, which leaves that side empty; the top and bottom
                // drawables are always cleared.
                inputView.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
                float drawablePadding = a.getDimension(R.styleable.SBTextInputView_drawable_padding, -1);
                if (drawablePadding != -1) {
                    inputView.setCompoundDrawablePadding((int) drawablePadding);
                }

                if (TextUtils.isEmpty(getHint())) {
                    collapseHint = a.getString(R.styleable.SBTextInputView_hint_collapse);
                    expandHint = a.getString(R.styleable.SBTextInputView_hint_expand);
                    // Hint switching needs both hints; if only one is given, neither is applied.
                    if (!TextUtils.isEmpty(collapseHint) && !TextUtils.isEmpty(expandHint)) {
                        setHint(collapseHint);
                        // The proxy gets the listener already on the field, both hints and this
                        // view, and it replaces that listener on the field.
                        inputView.setOnFocusChangeListener((View.OnFocusChangeListener) Proxy.newProxyInstance(
                                getClass().getClassLoader(), new Class[]{View.OnFocusChangeListener.class},
                                new HintFocusHandler(inputView.getOnFocusChangeListener(), collapseHint,
                                        expandHint, this)));
                    }
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if applying an attribute
                // throws.
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }

    private void initInputView(AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextInputEditText inputView = (TextInputEditText) inflater.inflate(
                R.layout.biz_text_input_content, this, false);

        if (attrs != null) {
            TypedArray a = null;
            try {
                a = getContext().obtainStyledAttributes(attrs,
                        R.styleable.SBTextInputView,
                        defStyleAttr,
                        0);

                this.editable = a.getBoolean(R.styleable.SBTextInputView_editable, true);
                if (!editable) {
                    // The default view inflated above is dropped unused; it was never attached,
                    // because attachToRoot was false.
                    inputView = (TextInputEditText) inflater.inflate(
                            R.layout.biz_text_input_content_editable_false, this, false);
                }
                // getDimensionPixelSize already converts to pixels, hence COMPLEX_UNIT_PX: at a
                // scale of 2, a size of 16sp arrives as 32 and is set as 32px rather than scaled a
                // second time.
                float textSize = a.getDimensionPixelSize(R.styleable.SBTextInputView_text_size, -1);
                if (textSize != -1) {
                    inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        inputView.setSingleLine(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(inputView, params);

        // 输入过程中取消错误标志
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted, so a pure deletion (count 0) keeps
                // the error shown.
                if (count != 0) {
                    setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setText(final String value) {
        // An empty value leaves the current hint unchanged; a non-empty one shows the expanded
        // hint.
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(expandHint)) {
            setHint(expandHint);
        }
        this.getEditText().setText(value);
    }

    public Editable getText() {
        return this.getEditText().getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        final EditText editText = getEditText();
        // Saved only when non-null, so a second disable, after the background was already removed,
        // does not replace the saved drawable with null.
        if (editText.getBackground() != null) {
            background = editText.getBackground();
        }
        if (!enabled) {
            editText.setBackgroundDrawable(null);
        } else {
            editText.setBackgroundDrawable(background);
        }
        // Read-only fields keep their inflated focus and enabled state whatever this view's
        // enabled state is.
        if (editable) {
            editText.setFocusableInTouchMode(enabled);
            editText.setFocusable(enabled);
            editText.setEnabled(enabled);
        }
    }

    /**
     * 给 edittext 设置点击响应
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is set on the inner field, not on the layout itself, so taps on the field
        // reach it.
        final EditText editText = getEditText();
        editText.setOnClickListener(listener);
    }

}
