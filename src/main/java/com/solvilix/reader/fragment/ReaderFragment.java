/*
 * Fixes BaseFragment's type parameter to ReaderClient for the fragments that extend it.
 */
package com.solvilix.reader.fragment;

import com.solvilix.app.BaseFragment;
import com.solvilix.reader.ReaderClient;

public class ReaderFragment extends BaseFragment<ReaderClient>{
}
