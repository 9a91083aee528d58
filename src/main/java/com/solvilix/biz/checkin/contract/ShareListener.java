/*
 * Callback contract for receiving the news and reader code names.
 */
package com.solvilix.biz.checkin.contract;

public interface ShareListener {

  void onShare(String newsCodeName, String readerCodeName);
}
