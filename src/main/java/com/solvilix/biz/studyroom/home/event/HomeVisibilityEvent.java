package com.solvilix.biz.studyroom.home.event;

import com.solvilix.biz.common.BizBaseModule;

/**
 * Carries home screen visibility. When true the presenter shows the fab; otherwise it hides it.
 */
public class HomeVisibilityEvent extends BizBaseModule {
  private boolean visible;

  public HomeVisibilityEvent(boolean visible) {
    this.visible = visible;
  }

  public boolean getVisible() {
    return visible;
  }
}
