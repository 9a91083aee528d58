package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A new feature the app announces, with its banner image.
 */
public class Feature extends Model {
    public String id;
    public String bannerImgName;
}
