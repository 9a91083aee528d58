/*
 * Data holder for one help entry. Its Detail carries the summary, the title, and the content both
 * as text and as HTML.
 */
package com.solvilix.reader.model;

import com.solvilix.model.Model;

public class HelpDetail extends Model {
  public long id;
  public long categoryId;
  public String slug;
  public boolean isInUse;
  public Detail content;

  public class Detail extends Model {
    public String summary;
    public String title;
    public String content;
    public String contentHtml;
  }
}
