package com.solvilix.api.quote.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

import java.util.List;

/**
 * The quote of one day: text, translation, author, its images and share links.
 */
public class Quote extends Model {
    /** yyyy-MM-dd. */
    public String assignDate;
    public String content;
    public String translation;
    public String author;
    public List<String> originImgUrls;
    public List<String> shareImgUrls;
    public ShareUrls shareUrls;
}
