/*
 * Callback contract with one no-argument method, onSelected, for selection events.
 */
package com.solvilix.community.listener;

public interface SelectedListener {


    void onSelected();
}
