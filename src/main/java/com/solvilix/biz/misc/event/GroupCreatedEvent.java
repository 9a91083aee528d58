package com.solvilix.biz.misc.event;

/**
 * Posted once a group has been created; as a FinishEvent it also closes the creation entrance.
 */
public class GroupCreatedEvent extends FinishEvent {
}
