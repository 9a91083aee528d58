package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * Whether the user is on the insurance blacklist.
 */
public class BlackList extends Model {
}
