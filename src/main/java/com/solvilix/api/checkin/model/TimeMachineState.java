/*
 * Data holder pairing an int count numLeft with a canOpen flag.
 */
package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

public class TimeMachineState extends Model{
    public int numLeft;
    public boolean canOpen;
}
