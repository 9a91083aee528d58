/*
 * Event subclass that adds no fields or methods to Event.
 */
package com.solvilix.reader.event;

import com.solvilix.model.Event;

public class StartReadingEvent extends Event {
}
