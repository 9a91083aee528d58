/*
 * Empty subclass of RxLifecycle's support dialog fragment, adding no members.
 */
package com.solvilix.base.android;

public class BaseSwipeBackActivity extends com.trello.rxlifecycle.components.support.RxDialogFragment {
}
