package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

/**
 * A way the check-in can be shared.
 */
public class CheckinShareType extends Model {

    public int isLink;

}
