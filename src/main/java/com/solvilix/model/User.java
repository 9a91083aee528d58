package com.solvilix.model;

/**
 * The signed-in user as the older core reads it; the same record the newer code keeps.
 */
public class User extends com.solvilix.biz.common.model.User {
}
