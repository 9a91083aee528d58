package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * Where an uploaded image was stored.
 */
public class UploadImageResult extends Model {
}
