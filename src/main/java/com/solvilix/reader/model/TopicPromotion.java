/*
 * A promotion for a topic: id, title and image.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

public class TopicPromotion extends com.solvilix.base.http.Model{
    public long id;
    public String title;
    public String promotionImgUrl;
}
