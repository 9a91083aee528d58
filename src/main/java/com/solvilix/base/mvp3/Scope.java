package com.solvilix.base.mvp3;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the presenters of one screen share: the activity their views are built on and the
 * components they register for each other (and for the activity) to find by type.
 */
public class Scope {

    private final Activity activity;

    private final List<Object> components = new ArrayList<>();

    public Scope(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addComponent(Object component) {
        components.add(component);
    }

    /**
     * The first registered component of the given type, or null.
     */
    public <T> T getComponent(Class<T> klass) {
        for (Object component : components) {
            if (klass.isInstance(component)) {
                return klass.cast(component);
            }
        }
        return null;
    }

    /**
     * Every registered component of the given type, in registration order.
     */
    public <T> List<T> getComponents(Class<T> klass) {
        List<T> result = new ArrayList<>();
        for (Object component : components) {
            if (klass.isInstance(component)) {
                result.add(klass.cast(component));
            }
        }
        return result;
    }
}
