package com.solvilix.api.gimp.model;

import com.solvilix.base.http.Model;

/**
 * The web page of a check-in.
 */
public class CheckinWebUrl extends Model {
    public String url;
}
