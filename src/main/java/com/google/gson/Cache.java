/*
 * Key-value store contract for adding, fetching and removing elements by key.
 */
package com.google.gson;

interface Cache<K, V> {

  void addElement(K key, V value);
  V getElement(K key);
  V removeElement(K key);
}
