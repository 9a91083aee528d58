/*
 * Builds the chapter list shown with one article. The constructor turns each book article into a
 * Category holding the article's id, its titleCn and a flag for whether it can be read.
 */
package com.solvilix.reader.model;

import com.solvilix.commons.reader.model.BookArticle;
import com.solvilix.model.Model;

import java.util.ArrayList;
import java.util.List;

public class ArticleInfo extends Model {

  public UserBook userBook;
  public long articleId;
  public List<Category> cateoryList;


  public ArticleInfo(long articleId, UserBook userBook, List<BookArticle> bookArticleList) {
    this.userBook = userBook;
    this.articleId = articleId;
    cateoryList = new ArrayList<Category>();
    for (BookArticle bookArticle : bookArticleList) {
      Category category = new Category();
      category.articleId = bookArticle.article.id;
      category.title = bookArticle.article.titleCn;
      // A purchased book makes every entry readable; otherwise only articles marked isTrial are.
      // userBook.userInfo must be set, and a null list throws in the loop.
      category.canRead = userBook.userInfo.isPurchased ? true : bookArticle.article.isTrial;
      cateoryList.add(category);
    }
  }

  public class Category {
    public long articleId;
    public String title;
    public boolean canRead;
  }
}
