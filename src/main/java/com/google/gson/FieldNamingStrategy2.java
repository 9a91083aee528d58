package com.google.gson;

/**
 * Translates a field into the name it is given in JSON.
 */
interface FieldNamingStrategy2 {
  /**
   * Takes FieldAttributes, so the result may depend on more than the field's name.
   */
  String translateName(FieldAttributes f);
}
