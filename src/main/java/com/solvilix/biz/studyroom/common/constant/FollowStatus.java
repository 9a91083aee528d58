/*
 * Maps an int follow-status code to its button label and to the code that follows a follow,
 * unfollow or remove-follower action. Each method is a static switch with no shared state, and any
 * code outside 0–3 falls through to the default of "" or 0.
 */
package com.solvilix.biz.studyroom.common.constant;

public class FollowStatus {

  public static String getStatusText(int status) {
    String ret = "";
    switch (status) {
      case 0: {
        ret = "+关注";
        break;
      }
      case 1: {
        ret = "已关注";
        break;
      }
      case 2: {
        ret = "互相关注";
        break;
      }
      // Codes 0 and 3 share the same "+关注" label.
      case 3: {
        ret = "+关注";
        break;
      }
    }
    return ret;
  }

  /**
   * Codes 0 and 1 become 1; 2 and 3 become 2, e.g. 3 gives 2.
   */
  public static int getStatusAfterFollow(int status) {
    int ret = 0;
    switch (status) {
      case 0:
      case 1: {
        ret = 1;
        break;
      }
      case 2:
      case 3: {
        ret = 2;
        break;
      }
    }
    return ret;
  }

  /**
   * Only 2 and 3 map to 3; every other code, including 1, yields 0.
   */
  public static int getStatusAfterUnfollow(int status) {
    int ret = 0;
    switch (status) {
      case 2:
      case 3: {
        ret = 3;
        break;
      }
    }
    return ret;
  }

  /**
   * Codes 1 and 2 become 1; 0, 3 and unknown codes give 0.
   */
  public static int getStatusAfterRemoveFollower(int status) {
    int ret = 0;
    switch (status) {
      case 1:
      case 2: {
        ret = 1;
        break;
      }
      case 0:
      case 3: {
        ret = 0;
        break;
      }
    }
    return ret;
  }
}
