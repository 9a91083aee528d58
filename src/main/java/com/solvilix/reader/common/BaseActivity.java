package com.solvilix.reader.common;

/**
 * The reader's newer screens: the older reader base with its Rx lifecycle, loading and error
 * handling.
 */
public class BaseActivity extends com.solvilix.reader.activity.BaseActivity {
}
