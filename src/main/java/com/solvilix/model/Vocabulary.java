/*
 * Data holder for a vocabulary entry: pronunciation, definition, audio and content fields, plus
 * one English definition and a set of four string lists in nested types.
 */
package com.solvilix.model;

import java.util.ArrayList;

public class Vocabulary extends Model
{
    public long id;
    public String pron;
    public String definition;
    public String audio;
    public String contentType;
    public String content;
    public int conentId;
    public EnDefinition enDefinition;
    public EnDefinitions enDefinitions;

    /**
     * A non-static inner class, so creating one with new needs an enclosing Vocabulary.
     */
    public class EnDefinition extends Model {
        public String pos;
        public String defn;
    }

    public class EnDefinitions extends Model {
        public ArrayList<String> n;
        public ArrayList<String> v;
        public ArrayList<String> a;
        public ArrayList<String> s;
    }
}
