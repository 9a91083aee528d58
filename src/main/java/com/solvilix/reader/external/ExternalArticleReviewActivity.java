/*
 * Pass-through screen reached through the router's article-review path. It loads the book by id,
 * converts it to a BookDetail, opens the extensive reading screen at the requested article, then
 * closes itself. Data flows from router injection into bookId and articleId, through an io-thread
 * book request, to a main-thread handler that launches the next activity. Both success and failure
 * end in finish, so this screen never stays in the back stack.
 */
package com.solvilix.reader.external;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.reader.activity.ExtensiveReadingActivity;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.reader.model.BookDetail;
import com.solvilix.reader.model.UserBook;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 加载书籍信息后跳转到泛读页
 */

@Route(group = "read", path = "/read/article/review/")
public class ExternalArticleReviewActivity extends SnapshotFeedbackActivity {

    @Autowired
    public long bookId;
    @Autowired
    public long articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadBookDetail, because the request and the next intent both read the
        // injected bookId and articleId; without it both stay 0.
        ARouter.getInstance().inject(this);
        loadBookDetail();
    }

    private void loadBookDetail() {
        showLoading("正在为你跳转...");
        // The map step comes after observeOn, so the UserBook-to-BookDetail conversion runs on the
        // main thread. The DESTROY binding drops the result if the activity is destroyed first.
        ArticleService.getInstance(this)
                .getBook(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<UserBook, BookDetail>() {
                    @Override
                    public BookDetail call(UserBook userBook) {
                        return toBookDetail(userBook);
                    }

                    private BookDetail toBookDetail(UserBook userBook) {
                        return new BookDetail(userBook);
                    }
                })
                .compose(this.<BookDetail>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<BookDetail>() {
                    @Override
                    public void onSuccess(BookDetail bookDetail) {
                        handleBookDetail(bookDetail);
                    }

                    private void handleBookDetail(BookDetail bookDetail) {
                        dismissLoading();
                        openExtensiveReading(bookDetail);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // The shared handleException gets the first chance at the error; the
                        // message is toasted only when it reports the error as unhandled.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                        finish();
                    }
                });
    }

    private void openExtensiveReading(BookDetail bookDetail) {
        startActivity(ExtensiveReadingActivity.createIntent(this,
                bookDetail.nameCn,
                bookId,
                bookDetail.price,
                articleId,
                bookDetail.userInfo.isPurchased));
        finish();
    }

}
