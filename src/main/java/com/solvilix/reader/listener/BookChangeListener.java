/*
 * Callback for implementers with two book actions: trying a book and buying it.
 */
package com.solvilix.reader.listener;

public interface BookChangeListener {

  void tryBook();

  void buyBook();

}
