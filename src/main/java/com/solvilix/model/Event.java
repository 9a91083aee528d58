package com.solvilix.model;

/**
 * Base of the app's event-bus events.
 */
public class Event {
}
