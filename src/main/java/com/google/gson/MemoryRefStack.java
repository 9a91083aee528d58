/*
 * Stack of object/type pairs. push passes each pair through a not-null precondition. contains
 * matches a pair by object identity (==) plus type equality, so two equal but distinct objects
 * count as different entries, and a null argument yields false. pop and peek throw
 * EmptyStackException when the stack is empty, as java.util.Stack does.
 */
package com.google.gson;

import com.google.gson.internal.$Gson$Preconditions;

import java.util.Stack;

final class MemoryRefStack {

    private final Stack<ObjectTypePair> stack = new Stack<ObjectTypePair>();

    public ObjectTypePair push(ObjectTypePair obj) {
        $Gson$Preconditions.checkNotNull(obj);
        return stack.push(obj);
    }

    public ObjectTypePair pop() {
        return stack.pop();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public ObjectTypePair peek() {
        return stack.peek();
    }

    public boolean contains(ObjectTypePair obj) {
        if (obj != null) {
            for (final ObjectTypePair stackObject : stack) {
                if (stackObject.getObject() == obj.getObject() && stackObject.type.equals(obj.type)) {
                    return true;
                }
            }
        }

        return false;
    }
}
