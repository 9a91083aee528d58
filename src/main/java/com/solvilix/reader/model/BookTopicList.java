/*
 * One book topic: id, title, topic image and thumbnail image.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

public class BookTopicList extends Model{

    public long id;
    public String title;
    public String topicImgUrl;
    public String thumbnailImgUrl;

}
