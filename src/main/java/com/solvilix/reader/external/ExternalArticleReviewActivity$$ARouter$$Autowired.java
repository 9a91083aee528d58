/*
 * Injector that copies the "bookId" and "articleId" long extras from the target activity's
 * launching intent into its fields, using 0 when an extra is absent.
 */
package com.solvilix.reader.external;

import com.alibaba.android.arouter.facade.template.ISyringe;

public class ExternalArticleReviewActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    ExternalArticleReviewActivity substitute = (ExternalArticleReviewActivity)target;
    substitute.bookId = substitute.getIntent().getLongExtra("bookId", 0);
    substitute.articleId = substitute.getIntent().getLongExtra("articleId", 0);
  }
}
