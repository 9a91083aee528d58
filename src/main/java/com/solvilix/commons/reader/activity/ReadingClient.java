/*
 * Singleton HTTP client for reading endpoints. Each method fills an endpoint template by plain
 * string replacement of {article_id}, {id} and {page}. It then sends the request through the
 * inherited get, put or post with the caller's handler, so results come back asynchronously.
 */
package com.solvilix.commons.reader.activity;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvilix.http.APIClient;

/**
 * 阅读客户端
 */
public class ReadingClient extends APIClient {

  private static ReadingClient instance = null;

  private ReadingClient() {
  }

  /**
   * The instance is created on the first call, and every later call returns that same object; the
   * private constructor stops other code from making more.
   */
  public static ReadingClient getInstance() {
    if (instance == null) {
      instance = new ReadingClient();
    }
    return instance;
  }

  //短日志API
  private static final String API_MINE_ARTICLE_REVIEW =
      "/api/v1/read/article_review/{article_id}/mine/";
  private static final String API_PUBLISH_ARTICLE_REVIEW =
      "/api/v1/read/article_review/{article_id}/";

  //长日志API
  private static final String API_LIST_ARTICLE_REVIEW =
          "/api/v1/read/article/{article_id}/review/?page={page}";
  private static final String API_ARTICLE_REVIEW_LIKE =
          "/api/v1/read/article/{article_id}/review/{id}/";

  /**
   * 获取我的短日志
   *
   * @param context Context
   */
  public void myArticleReview(Context context, long articleId,
                              AsyncHttpResponseHandler responseHandler) {
    // No query parameters are sent; the article id appears only in the path.
    String url = API_MINE_ARTICLE_REVIEW
        .replace("{article_id}", Long.toString(articleId));
    get(context, url, null, responseHandler);
  }

  /**
   * 获取所有的长日志，带分页功能，
   */
  public void articleReviews(Context context, long articleId, int page,
                             AsyncHttpResponseHandler responseHandler) {
    // For example, articleId 42 and page 3 give /api/v1/read/article/42/review/?page=3.
    String url = API_LIST_ARTICLE_REVIEW
            .replace("{article_id}", Long.toString(articleId))
            .replace("{page}", Integer.toString(page));
    get(context, url, null, responseHandler);
  }

  /**
   * 更新长日志的赞的数量
   */
  public void updateVoteOfArticleReview(Context context, long articleId, long id,
                                        String vote, AsyncHttpResponseHandler responseHandler) {
    // The vote value is sent as a form parameter in a PUT to the review's own path, which is built
    // from both ids.
    RequestParams params = new RequestParams();
    params.put("vote", vote);

    String url = API_ARTICLE_REVIEW_LIKE
            .replace("{article_id}", Long.toString(articleId))
            .replace("{id}", Long.toString(id));
    put(context, url, params, responseHandler);
  }

  /**
   * 发短日志
   */
  public void publishArticleReview(Context context, long articleId, String content,
                                   AsyncHttpResponseHandler responseHandler) {
    // The review text goes in the POST body as the content parameter, not in the URL.
    String url = API_PUBLISH_ARTICLE_REVIEW.replace("{article_id}", Long.toString(articleId));
    RequestParams params = new RequestParams();
    params.put("content", content);
    post(context, url, params, responseHandler);
  }


  /** The user's reading stats: per-day and accumulated figures for the last days. */
  public void stats(Context context, AsyncHttpResponseHandler responseHandler) {
    get(context, "/api/v1/read/stats/", null, responseHandler);
  }
}
