/*
 * Fetches a book by id and opens the reading page for its user's target article. Like the article
 * opener, it runs the request on the io scheduler, delivers on the main thread and stops at the
 * activity's destroy event, but it reports no result to the caller. The book's intensity and
 * whether the target article is finished choose between the analysis, intensive and extensive
 * pages. Each page is given the book's Chinese name, id, price, target article id and purchase
 * flag.
 */
package com.solvilix.reader.b;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.reader.activity.ExtensiveReadingActivity;
import com.solvilix.reader.activity.IntensiveReadingActivity;
import com.solvilix.reader.activity.IntensiveReadingAnlsActivity;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.reader.model.UserBook;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle.android.ActivityEvent;


/**
 * 打开文章
 *
 */
public class BookOpener {

  /**
   * 打开文集
   *
   * @param activity 父 activity
   * @param teambuyUserId 文集 Id
   */
  public static void open(final BaseActivity activity, long teambuyUserId) {
    activity.showProgressDialog();
    ArticleService.getInstance(activity)
        .getBook(teambuyUserId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new SBRespHandler<UserBook>() {
          @Override
          public void onSuccess(UserBook data) {
            openBook(data);
          }

          void openBook(UserBook data) {
            activity.dismissProgressDialog();
            // A null book only closes the progress dialog; no page opens.
            if (data != null) {
              if (data.intensity == UserBook.INTENSITY_TYPE_INTENSIVE) {
                // 若目标文章已经做完，则进入解析页面
                if (data.userInfo.targetArticle.isFinished) {
                  activity.startActivity(
                      IntensiveReadingAnlsActivity.createIntent(activity, data.nameCn, data.id, data.price, data.userInfo.targetArticle.id, data.userInfo.isPurchased));
                } else {
                    activity.startActivity(
                        IntensiveReadingActivity.createIntent(activity, data.nameCn, data.id, data.price, data.userInfo.targetArticle.id, data.userInfo.isPurchased));
                }
              } else {
                activity.startActivity(
                    ExtensiveReadingActivity.createIntent(activity, data.nameCn, data.id, data.price, data.userInfo.targetArticle.id, data.userInfo.isPurchased));
              }
            }
          }

          @Override
          public void onFailure(RespException error) {
            // Errors not taken by the activity's common handler are shown as a toast.
            if (!activity.handleCommonException(error)) {
              activity.showToast(error.getMessage());
            }
          }
        });
  }

}
