package com.solvilix.biz.common.model;

/**
 * An example sentence ready to show: the sentence with the word in <vocab> tags and its
 * translation.
 */
public class ExampleContent {

    private long id;
    private String annotation;
    private String translation;

    /**
     * Uses annotation when the server sent one; else builds it from the parts around the word,
     * e.g. "I ", "ran", " home" gives "I <vocab>ran</vocab> home".
     */
    public void setAnnotation(String annotation, String first, String last, String mid) {
        if (annotation != null && annotation.length() > 0) {
            this.annotation = annotation;
        } else if (mid != null) {
            this.annotation = (first == null ? "" : first) + "<vocab>" + mid + "</vocab>"
                    + (last == null ? "" : last);
        } else {
            this.annotation = null;
        }
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setId(long id) {
        this.id = id;
    }


    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getTranslation() {
        return translation;
    }
}
