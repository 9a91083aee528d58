/*
 * Holds one answer's body, its question, vote and comment counts, share text and links, publish
 * date, and whether the viewer voted.
 */
package com.solvilix.api.ask.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

public class AskAnswer extends Model {
    public int numVote;
    public int numComment;
    public String question;
    public String shareText;
    public String body;
    public String id;
    public String publishedDate;
    public ShareUrls shareUrls;
    public boolean voted;
}
