package com.solvilix.biz.misc.event;

/**
 * Posted after the user has left their group.
 */
public class GroupQuitEvent {
}
