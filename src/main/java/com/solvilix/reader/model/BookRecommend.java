/*
 * One recommended book: id, link, Chinese name, cover, introduction and intensity.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

public class BookRecommend extends Model {
    
    public long id;

    public String url;

    public String nameCn;

    public String coverUrl;

    public String introduction;

    public int intensity;
	
}
