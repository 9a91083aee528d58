package com.solvilix.biz.common.cview.proxy;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Stands behind a proxied View.OnFocusChangeListener: on a focus change it shows the expanded
 * hint while the field has focus or text, and the collapsed hint otherwise, then passes every call
 * on to the listener the field had before (if any).
 */
public class HintFocusHandler implements InvocationHandler {

    private final View.OnFocusChangeListener original;
    private final String collapseHint;
    private final String expandHint;
    private final TextInputLayout layout;

    public HintFocusHandler(View.OnFocusChangeListener original, String collapseHint,
                            String expandHint, TextInputLayout layout) {
        this.original = original;
        this.collapseHint = collapseHint;
        this.expandHint = expandHint;
        this.layout = layout;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("onFocusChange".equals(method.getName()) && args != null && args.length == 2) {
            View view = (View) args[0];
            boolean hasFocus = (Boolean) args[1];
            boolean hasText = view instanceof EditText
                    && !TextUtils.isEmpty(((EditText) view).getText());
            layout.setHint(hasFocus || hasText ? expandHint : collapseHint);
        }
        if (original != null) {
            return method.invoke(original, args);
        }
        if ("equals".equals(method.getName())) {
            return proxy == args[0];
        }
        if ("hashCode".equals(method.getName())) {
            return System.identityHashCode(proxy);
        }
        if ("toString".equals(method.getName())) {
            return "HintFocusHandler@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        return null;
    }
}
