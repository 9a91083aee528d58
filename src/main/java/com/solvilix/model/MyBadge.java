/*
 * Badge data with title, image and id; isReceived starts as true.
 */
package com.solvilix.model;

public class MyBadge extends Model{

    public String title;
    
    public String img;
    
    public long id;
    
    public boolean isReceived = true;
}
