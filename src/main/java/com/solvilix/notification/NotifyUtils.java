/*
 * Sorts the int codes from NotificationType into categories with static predicates. Each predicate
 * compares against the *_INT constants, so any other int, including TYPE_UNKNOWN, gives false.
 * isCommunityNotify and isMoreNotify split the known codes into two groups. The narrower checks
 * for badge, forum, group, check-in, short message and choiceness each select a subset of the
 * community group, while isBroadcast and isFeedback select the two members of the more group.
 */
package com.solvilix.notification;

public class NotifyUtils {
  /**
   * Accepts every known code except broadcast, feedback, TYPE_SOLVILIX_APP and TYPE_SOLVILIX_STORE.
   * TYPE_UNKNOWN gives false.
   */
  public static boolean isCommunityNotify(int notificationType) {
    return notificationType == NotificationType.TYPE_RECEIVE_BADGE_INT
        || notificationType == NotificationType.TYPE_FORUM_MENTIONS_INT
        || notificationType == NotificationType.TYPE_GROUP_MESSAGE_INT
        || notificationType == NotificationType.TYPE_CHECKIN_BECOMMENTED_INT
        || notificationType == NotificationType.TYPE_CHECKIN_BEFAVORED_INT
        || notificationType == NotificationType.TYPE_CHECKIN_MAKEUP_INT
        || notificationType == NotificationType.TYPE_SHORT_MESSAGE_INT
        || notificationType == NotificationType.TYPE_CHOICENESS_NEW_ARTICLE_INT
        || notificationType == NotificationType.TYPE_CHECKIN_MONTH_CALENDAR_INT
        || notificationType == NotificationType.TYPE_CHOICENESS_COMMENT_REPLY_INT
        || notificationType == NotificationType.TYPE_GROUP_NEW_THREAD_INT;
  }

  /**
   * Accepts exactly broadcast and feedback, so it never overlaps isCommunityNotify.
   * TYPE_SOLVILIX_APP and TYPE_SOLVILIX_STORE fall in neither group.
   */
  public static boolean isMoreNotify(int notificationType) {
    return notificationType == NotificationType.TYPE_BROADCAST_MESSAGE_INT
        || notificationType == NotificationType.TYPE_FEEDBACK_MESSAGE_INT;
  }

  public static boolean isBroadcast(int notificationType) {
    return notificationType == NotificationType.TYPE_BROADCAST_MESSAGE_INT;
  }

  public static boolean isFeedback(int notificationType) {
    return notificationType == NotificationType.TYPE_FEEDBACK_MESSAGE_INT;
  }

  public static boolean isBadge(int notificationType) {
    return notificationType == NotificationType.TYPE_RECEIVE_BADGE_INT;
  }

  public static boolean isForum(int notificationType) {
    return notificationType == NotificationType.TYPE_FORUM_MENTIONS_INT;
  }

  /**
   * The plain group message code 2 and the new-thread code 15 both count as group, so callers
   * branching on this treat them alike.
   */
  public static boolean isGroup(int notificationType) {
    return notificationType == NotificationType.TYPE_GROUP_MESSAGE_INT
        || notificationType == NotificationType.TYPE_GROUP_NEW_THREAD_INT;
  }

  /**
   * Covers four check-in codes: makeup, befavored, becommented and month calendar (4, 6, 7 and
   * 11).
   */
  public static boolean isCheckin(int notificationType) {
    return notificationType == NotificationType.TYPE_CHECKIN_MAKEUP_INT
        || notificationType == NotificationType.TYPE_CHECKIN_BEFAVORED_INT
        || notificationType == NotificationType.TYPE_CHECKIN_BECOMMENTED_INT
        || notificationType == NotificationType.TYPE_CHECKIN_MONTH_CALENDAR_INT;
  }

  public static boolean isShortMessage(int notificationType) {
    return notificationType == NotificationType.TYPE_SHORT_MESSAGE_INT;
  }

  /**
   * The new-article code 10 and the comment-reply code 14 both count.
   */
  public static boolean isChoiceness(int notificationType) {
    return notificationType == NotificationType.TYPE_CHOICENESS_NEW_ARTICLE_INT
        || notificationType == NotificationType.TYPE_CHOICENESS_COMMENT_REPLY_INT;
  }
}
