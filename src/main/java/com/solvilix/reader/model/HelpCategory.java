/*
 * Data holder for a help category with its name, slug and the help articles listed under it.
 */
package com.solvilix.reader.model;

import com.solvilix.model.Model;

import java.util.List;

public class HelpCategory extends Model {
  public long id;
  public String name;
  public String slug;
  public List<Article> articles;

  /**
   * Inside this file, this nested Article hides the package's Article model.
   */
  public class Article extends Model {
    public long id;
    public String slug;
    public String title;

    public boolean isInUse;
    public long categoryId;
  }

}
