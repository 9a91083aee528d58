/*
 * Base of nodes in a block; holds a mutable annotation list, empty at first, that subclasses fill
 * and callers may edit.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.annotation.Annotation;

import java.util.ArrayList;
import java.util.List;

public class ContentNode {

    protected List<Annotation> annotations = new ArrayList<Annotation>();

    public List<Annotation> getAnnotations() {
        return annotations;
    }
}
