/*
 * Base of every article element; each concrete subclass builds its own ElementSpan.
 */
package com.solvilix.reader.model.element;

import com.solvilix.reader.span.ElementSpan;

public abstract class Element {

    public abstract ElementSpan createSpan();

}
