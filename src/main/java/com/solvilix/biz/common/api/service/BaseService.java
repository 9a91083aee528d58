/*
 * Turns the server's SBResponse envelope into a plain RxJava stream. Status code 0 with data emits
 * the data and completes; every other case fails. Each service that extends this class routes its
 * responses through handleResponse.
 */
package com.solvilix.biz.common.api.service;

import com.solvilix.base.http.SBResponse;
import com.solvilix.base.http.exception.SBRespException;
import com.solvilix.base.http.exception.UnknownRespException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class BaseService {

  protected <T> Observable<T> handleResponse(final SBResponse<T> resp) {
    return Observable.create(new Observable.OnSubscribe<T>() {
      @Override
      public void call(Subscriber<? super T> subscriber) {
        // Status 0 without data fails with UnknownRespException. Any other code fails with
        // SBRespException, which carries that code and the message with the errors' toString()
        // appended directly, with no separator.
        switch (resp.getStatusCode()) {
          case 0:
            if (resp.getData() != null) {
              subscriber.onNext(resp.getData());
              subscriber.onCompleted();
            } else {
              subscriber.onError(new UnknownRespException("resp data is null"));
            }
            break;
          default:
            String msg = resp.getMsg() + (null != resp.getErrors() ?
                resp.getErrors().toString() : "");
            subscriber.onError(new SBRespException(msg, resp.getStatusCode()));
        }
      }
    });
  }

  /**
   * Applies the same flatMap that each subclass writes inline, but to a whole Observable at once.
   */
  protected <T> Observable<T> unwrapResponse(Observable<SBResponse<T>> observable) {
    return observable.flatMap(new Func1<SBResponse<T>, Observable<T>>() {
      @Override
      public Observable<T> call(SBResponse<T> resp) {
        return handleResponse(resp);
      }
    });
  }

}
