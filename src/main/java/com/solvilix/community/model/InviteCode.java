package com.solvilix.community.model;

/**
 * The older client's name for the user's invite code (biz.common.model.InviteCode).
 */
public class InviteCode extends com.solvilix.biz.common.model.InviteCode {
}
