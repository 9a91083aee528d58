package com.solvilix.biz.account;

import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solvilix.R;

public class PasswordVisibilityToggle {

    public static int drawableIndex = 2;
    public static int[] iconIds = new int[]{
            R.drawable.biz_icon_password,
            R.drawable.biz_icon_confirm_password,
            0
    };

    public static void bindToggle(final EditText editText, final int stateIndex, final int iconIndex) {

        final boolean[] states = new boolean[]{false, false};
        states[stateIndex] = false;
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateVisibility(editText, states[stateIndex], stateIndex, iconIndex);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(iconIds[iconIndex], 0, 0, 0);
                }
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // toggle when the right-hand eye icon is tapped
                final Drawable rButton = editText.getCompoundDrawables()[drawableIndex];
                if (rButton != null && event.getAction() == MotionEvent.ACTION_UP) {
                    int buttonWidth = editText.getWidth() - editText.getPaddingRight() - rButton.getIntrinsicWidth();
                    if (event.getX() > buttonWidth) {
                        states[stateIndex] = !states[stateIndex];
                        updateVisibility(editText, states[stateIndex], stateIndex, iconIndex);
                    }
                }
                return false;
            }
        });
    }

    private static void updateVisibility(EditText editText, boolean isVisible, int stateIndex, int iconIndex) {
        if (isVisible) {
            editText.setCompoundDrawablesWithIntrinsicBounds(iconIds[iconIndex], 0,
                    R.drawable.biz_icon_eye_pre, 0);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(iconIds[iconIndex], 0,
                    R.drawable.biz_icon_eye_nor, 0);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
