package com.solvilix.biz.misc.event;

/**
 * The current user's avatar changed; the profile header shows the stored one again.
 */
public class AvatarChangedEvent {
}
