/*
 * A book topic with title, description, image, its books as BookDetail entries and a list of price
 * policy values.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class TopicBookList extends Model{
    public long id;
    public String title;
    public String description;
    public String topicImgUrl;
    public List<BookDetail> books;
    public List<Double> pricePolices;
}
