/*
 * Downloads files through FileDownloadApi and can reject a response whose main content type
 * differs from an expected one. Responses are raw ResponseBody objects rather than SBResponse
 * envelopes, so no status unwrapping happens here. One lazily created instance is shared.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.exception.ContentTypeIllegalException;
import com.solvilix.biz.common.api.FileDownloadApi;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;

public class FileDownloadService {

  private static FileDownloadService instance;

  public static synchronized FileDownloadService getInstance(Context context) {
    if (null == instance) {
      instance = new FileDownloadService(
          SBClient.getInstance(context).getClient().create(FileDownloadApi.class)
      );
    }
    return instance;
  }

  private FileDownloadApi api;

  public FileDownloadService(FileDownloadApi api) {
    this.api = api;
  }

  public Observable<ResponseBody> downloadFileOfType(String fileUrl, final String typeStr) {
    return api.downloadFile(fileUrl).flatMap(new Func1<ResponseBody, Observable<ResponseBody>>() {
      @Override
      public Observable<ResponseBody> call(ResponseBody response) {
        return check(response);
      }
      public Observable<ResponseBody> check(ResponseBody response) {
        // Only the main types are compared. With typeStr "image/png", an image/jpeg response
        // passes, while a text/html response fails.
        if (response.contentType().type().equals(MediaType.parse(typeStr).type())) {   //check content type
          return rx.Observable.just(response);
        } else {
          // Closing the rejected body releases its connection, since no subscriber will receive it
          // to close it.
          response.close();
          return rx.Observable.error(
              new ContentTypeIllegalException("Content type is wrong!")
          );
        }
      }
    });
  }

  /**
   * Performs no content-type check. The caller receives the body and is responsible for closing
   * it.
   */
  public Observable<ResponseBody> downloadFile(String fileUrl) {
    return api.downloadFile(fileUrl);
  }

}
