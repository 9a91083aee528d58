/*
 * Data holder with a single integer status field and no behavior.
 */
package com.solvilix.model;

public class Init extends Model
{
    public int initStatus;
}
