/*
 * Callback the activity registers to enable or disable the send button.
 */
package com.solvilix.biz.studyroom.postwrite.contract;

import com.solvilix.base.mvp3.Factory;

public interface SendButtonStateListener extends Factory<Boolean, Void> {}
