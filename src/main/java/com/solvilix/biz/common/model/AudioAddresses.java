package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * Where the audio can be fetched, per accent: mirrors of the same file, tried in order.
 */
public class AudioAddresses extends Model {

    public List<String> us;
    public List<String> uk;
}
