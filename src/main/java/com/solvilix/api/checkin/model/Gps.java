/*
 * Data holder with a single public gps string field, extending Model.
 */
package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

public class Gps extends Model{
    public String gps;
}
