package com.solvilix.model;

/**
 * The older models' base: the same JSON rules as the newer base.http.Model (snake_case keys).
 */
public class Model extends com.solvilix.base.http.Model {
}
