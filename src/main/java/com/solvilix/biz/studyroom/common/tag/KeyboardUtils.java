/*
 * Shows or hides the soft keyboard for an EditText. Focus changes at once, while the input method
 * call is deferred with post so that it runs on a later pass of the view's message queue rather
 * than inside the caller.
 */
package com.solvilix.biz.studyroom.common.tag;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void showKeyboard(final Context context, final EditText editText) {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText,0);
            }
        });
    }

    public static void hideKeyboard(final Context context, final EditText editText) {
        editText.clearFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding uses the view's window token, so the call has an effect only while the
                // EditText is attached to a window.
                imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
            }
        });
    }

}
