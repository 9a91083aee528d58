/*
 * Word data: the word text, its definitions, pronunciation and audio fields, plus several ids, a
 * learningId and a content type.
 */
package com.solvilix.model;

import java.util.ArrayList;

public class Word extends Model {
    
    /**
     * contentId and conentId are two separate fields, and each keeps its own value.
     */
    public int contentId;
    
    public int conentId;
    
    public String content;
    
    public String definition;
    
    public String pron;
    
    /**
     * 美式发音音频
     */
    public String usAudio;
    
    /**
     * 英式发音音频
     */
    public String ukAudio;

    
    /**
     * 美式音标
     */
    public String pronunciation;
    
    public EnDefinition enDefinition;
    
    public EnDefinitions enDefinitions;
    
    public String audio;
    
    public int objectId;
    
    public int id;
    
    public String contentType;
    
    public long learningId;
    
    /**
     * EnDefinition holds one definition with its pos, and EnDefinitions holds a list n of strings;
     * both are package-private inner classes.
     */
    class EnDefinition extends Model {
        public String defn;
        public String pos;
    }
    
    class EnDefinitions extends Model {
        public ArrayList<String> n;
    }
    
}
