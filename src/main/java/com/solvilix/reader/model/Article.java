/*
 * Data holder for an article of a book, with its English title and content, its length, intensity
 * and status values, and two progress flags.
 */
package com.solvilix.reader.model;

import com.solvilix.model.Model;

/**
 * 文章
 */
public class Article extends Model {

  /** 文章id */
  public int id;
  /** 此文章所在书id */
  public int bookId;
  public int length;
  public int intensity;  //学习强度
  public int status;
  public String titleEn;
  public String summary;
  public String contentEn;
  public String originalUrl;
  /** 是否已经看完文章 */
  public boolean isFinished;
  /** 是否已经喜欢文章 */
  public boolean isLiked;
}
