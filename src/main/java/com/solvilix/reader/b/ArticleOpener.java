/*
 * Fetches one article's content in the background and opens the reading page that matches it,
 * reporting the outcome through an optional callback. The request runs on the io scheduler,
 * results arrive on the main thread, and the subscription is bound to the activity's destroy
 * event, so a destroyed activity gets no callbacks. Intensive articles open the analysis page once
 * finished and the intensive reading page otherwise; every other intensity opens the extensive
 * reading page.
 */
package com.solvilix.reader.b;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.reader.activity.ExtensiveReadingActivity;
import com.solvilix.reader.activity.IntensiveReadingActivity;
import com.solvilix.reader.activity.IntensiveReadingAnlsActivity;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.UserBook;

import rx.schedulers.Schedulers;

/**
 * 打开文章
 */
public class ArticleOpener {

  /**
   * 打开文章
   *
   * @param activity 父 Activity
   * @param articleId 文章 Id
   */
  public static void open(final BaseActivity activity, long articleId, final OpenCallback callback) {
    // With no activity there is nothing to show a dialog on or start a page from, so the callback
    // hears false at once and no request is made.
    if (activity == null) {
      if (callback != null) {
        callback.onResult(false);
      }
      return;
    }

    activity.showProgressDialog();
    ArticleService.getInstance(activity).getArticleContent(articleId)
        .subscribeOn(Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
        .subscribe(new SBRespHandler<ArticleContent>() {
          @Override
          public void onSuccess(ArticleContent content) {
            handleArticle(content);
          }

          void handleArticle(final ArticleContent article) {
            activity.dismissProgressDialog();
            // Each page gets the source's Chinese name, the book id, 0 where BookOpener passes the
            // book price, the article id, and true where BookOpener passes the purchase flag.
            if (article.intensity == UserBook.INTENSITY_TYPE_INTENSIVE) {
              if (article.isFinished) {
                activity.startActivity(
                    IntensiveReadingAnlsActivity.createIntent(activity, article.source.nameCn, article.bookId, 0, article.id, true)
                );
              } else {
                activity.startActivity(
                    IntensiveReadingActivity.createIntent(activity, article.source.nameCn, article.bookId, 0, article.id, true)
                );
              }
            } else {
              activity.startActivity(
                  ExtensiveReadingActivity.createIntent(activity, article.source.nameCn, article.bookId, 0, article.id, true)
              );
            }
            // Success is reported only after the page has been started.
            if (callback != null) {
              callback.onResult(true);
            }
          }

          @Override
          public void onFailure(RespException error) {
            // Errors the activity's common handler does not take are shown as a toast, and the
            // callback then hears false.
            if (!activity.handleCommonException(error)) {
              activity.showToast(error.getMessage());
            }
            if (callback != null) {
              callback.onResult(false);
            }
          }
        });
  }

  public static interface OpenCallback {
    void onResult(boolean success);
  }

}
