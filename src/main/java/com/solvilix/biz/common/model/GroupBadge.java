/*
 * A badge of a group with title, description, images, share data, award flag and points; count and
 * teamId are strings while id is an int.
 */
package com.solvilix.biz.common.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

public class GroupBadge extends Model{
    public String title;
    public String description;
    public boolean isAwarded;
    public String img;
    public int id;
    public String shareImg;
    public ShareUrls shareUrls;
    public String shareContent;
    public String count;
    public String teamId;
    public int points;
}
