package com.solvilix.base.mvp3;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * The AppCompat activity every newer screen stands on; its Rx subscriptions end with the
 * activity's lifecycle (bindUntilEvent, bindToLifecycle).
 */
public abstract class BaseMvpActivity extends RxAppCompatActivity {
}
