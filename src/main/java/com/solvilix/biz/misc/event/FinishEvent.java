package com.solvilix.biz.misc.event;

/**
 * Posted when a flow is done, so the screens that started it close (the group creation entrance
 * closes once a group is created).
 */
public class FinishEvent {
}
