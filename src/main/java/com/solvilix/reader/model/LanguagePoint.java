/*
 * A language point: id, text and highlights, each with its id, text, sentence id and offset in
 * that sentence.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * 语言点信息<br/>
 */
public class LanguagePoint extends Model {

    public long id;

    public String content;

    public List<HighlightMeta> highlights;

    public class HighlightMeta extends Model {

        public long id;

        public int sentenceOffset;

        public String text;

        public String sentenceId;

    }

}
