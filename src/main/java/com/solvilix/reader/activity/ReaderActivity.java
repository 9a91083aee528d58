package com.solvilix.reader.activity;

/**
 * A reader screen of the older core, on the reader's loopj client.
 */
public class ReaderActivity extends BaseActivity {
}
