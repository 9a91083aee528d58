/*
 * A word with its level and the list of its variants.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * 与查询的词匹配的单词变形
 */
public class Match extends Model {

    public int level;

    public String word;

    public List<String> variants;

}
