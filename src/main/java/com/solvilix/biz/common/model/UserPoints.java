/*
 * The user's id paired with their current point count from the server.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The user's points.
 */
public class UserPoints extends Model {

    public long userId;
    public int points;
}
