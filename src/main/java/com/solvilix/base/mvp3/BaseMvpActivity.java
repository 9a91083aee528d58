package com.solvilix.base.mvp3;

import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.List;

/**
 * The AppCompat activity every newer screen stands on; its Rx subscriptions end with the
 * activity's lifecycle (bindUntilEvent, bindToLifecycle).
 */
public abstract class BaseMvpActivity extends RxAppCompatActivity {

    private Scope scope;

    /**
     * The scope this screen's presenters share (attachScope); the same one on every call.
     */
    protected Scope initScope() {
        if (scope == null) {
            scope = new Scope(this);
        }
        return scope;
    }

    protected void addComponent(Object component) {
        initScope().addComponent(component);
    }

    /**
     * The components of the given type the presenters (or the activity) registered in its scope.
     */
    protected <T> List<T> getComponents(Class<T> klass) {
        return initScope().getComponents(klass);
    }

    /**
     * The root of the layout set with setContentView.
     */
    protected View findRootView() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        return content.getChildAt(0);
    }
}
