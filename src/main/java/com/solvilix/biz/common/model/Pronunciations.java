package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A word's phonetic spelling in each accent.
 */
public class Pronunciations extends Model {

    public String us;
    public String uk;
}
