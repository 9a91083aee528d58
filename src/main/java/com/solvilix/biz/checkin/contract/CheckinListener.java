/*
 * Callback contract for receiving a loaded check-in.
 */
package com.solvilix.biz.checkin.contract;

import com.solvilix.api.checkin.model.Checkin;

public interface CheckinListener {

  void onCheckin(Checkin checkin);
}
