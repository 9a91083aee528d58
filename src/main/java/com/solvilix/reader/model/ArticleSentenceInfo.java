/*
 * Audio for an article: its addresses and name, plus sentences timed by start and end.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class ArticleSentenceInfo extends Model {

    public List<String> audioAddresses;

    /**
     * 用于播放音频时同时显示文本的结构
     */
    public  List<Sentence> sentences;

    public String audioName;

    /**
     * Inner class, so an instance needs an enclosing ArticleSentenceInfo.
     */
    public class Sentence extends Model {

        public long start;

        public long end;

        public String content;

    }
}
