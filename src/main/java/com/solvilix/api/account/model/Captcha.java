package com.solvilix.api.account.model;

import com.solvilix.base.http.Model;

/**
 * A captcha: the image to show and the key its answer is sent back with.
 */
public class Captcha extends Model {

    public String key;

    public String imageUrl;
}
