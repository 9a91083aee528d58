package com.solvilix.reader.common;

/**
 * The reader's newer fragments: the Rx lifecycle fragment with the shared loading, toast and
 * error helpers.
 */
public class ReaderFragment extends com.solvilix.biz.common.BizBase {
}
