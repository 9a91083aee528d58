package com.solvilix.reader.common;

/**
 * The name the reader's setting and filter screens use for their base: the reader's own
 * base screen, with its loopj ReaderClient in mClient.
 */
public class ReaderBaseActivity extends BaseActivity {
}
