/*
 * Data holder describing one app: code name, name, slogan, icon URL and rate URL.
 */
package com.solvilix.api.mobile.model;

import com.solvilix.base.http.Model;

public class App extends Model {
    public String codeName;
    public String iconUrl;
    public String name;
    public String rateUrl;
    public String slogan;
}
