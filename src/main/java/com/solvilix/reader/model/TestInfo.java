/*
 * A test's time value and its explanation text.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

public class TestInfo extends Model {

    public int time;

    public String testExplanation;

}
