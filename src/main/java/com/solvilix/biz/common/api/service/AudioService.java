/*
 * Resolves an audio URL to a local file path, downloading and caching the file the first time it
 * is asked for. If a file with the given name already exists in the cache directory, getAudioFile
 * emits its absolute path without any network call. Otherwise it downloads through AudioApi and
 * accepts only audio or generic binary content. It writes the body to a temporary file beside the
 * target, renames that into place, and then emits the target path. A lazily built volatile
 * singleton holds the Retrofit-backed AudioApi.
 */
package com.solvilix.biz.common.api.service;

import android.util.Log;

import com.solvilix.base.http.FileLock;
import com.solvilix.base.http.exception.ContentTypeIllegalException;
import com.solvilix.biz.common.api.AudioApi;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class AudioService {

  private static volatile AudioService instance;

  /**
   * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
   * built instance, and the second check inside the lock stops two threads from each building one.
   */
  public static AudioService getInstance() {
    if (null == instance) {
      synchronized (AudioService.class) {
        if (null == instance) {
          Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http:/www.vocabapp.example")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
          instance = new AudioService(retrofit.create(AudioApi.class));
        }
      }
    }
    return instance;
  }


  private AudioApi api;

  public AudioService(AudioApi api) {
    this.api = api;
  }

  public Observable<String> getAudioFile(String url, String name, String cacheDir) {
    final File audioFile = new File(cacheDir, name);
    // The cache check runs when getAudioFile is called, not when the Observable is subscribed to.
    if (audioFile.exists()) {
      log(String.format("%s cached", name));
      return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
              subscriber.onNext(audioFile.getAbsolutePath());
              subscriber.onCompleted();
            }
          });
    } else {
      return api.downloadAudio(url).flatMap(new Func1<ResponseBody, Observable<String>>() {
        @Override
        public Observable<String> call(ResponseBody okResponseBody) {
          return handleContent(okResponseBody);
        }
        public Observable<String> handleContent(ResponseBody okResponseBody) {
          final MediaType contentType = okResponseBody.contentType();
          // Accepts any response whose main type is audio, or whose type is exactly
          // application/octet-stream. Anything else takes the error branch below.
          if (contentType.type().equals(MediaType.parse("audio/.*").type()) ||
            contentType.equals(MediaType.parse("application/octet-stream"))) {
            // Writing under a temporary name first keeps a partly written download from sitting at
            // the cached path. The exists check above would otherwise treat such a file as
            // complete on the next call.
            File tmpFile = new File(audioFile.getParent(), FileLock.getTmpFileName());
            BufferedSink bufferedSink = null;
            /*******************************
             * write resource to local
             *******************************/
            try {
                bufferedSink = Okio.buffer(Okio.sink(tmpFile));
                bufferedSink.writeAll(okResponseBody.source());
                bufferedSink.close();
                FileLock.rename(tmpFile, audioFile);
            } catch (Exception e) {
                // Read, write and rename failures become an error Observable instead of being
                // thrown out of flatMap.
                return Observable.<String>error(e);
            }  finally {
                try {
                    okResponseBody.close();
                    bufferedSink.close();
                    tmpFile.delete();
                } catch (Exception e) {}
            }
            return Observable.create(new Observable.OnSubscribe<String>() {
              @Override
              public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(audioFile.getAbsolutePath());
                subscriber.onCompleted();
              }
            });
          } else {
            return Observable.create(new Observable.OnSubscribe<String>() {
              @Override
              public void call(Subscriber<? super String> subscriber) {
                subscriber.onError(
                  new ContentTypeIllegalException(String.format("%s content type illgeal!",
                      contentType.toString()))
                );
              }
            });
          }
        }
      });
    }
  }

    private void log(String msg) {
        Log.d("", "[AudioApiService] " + msg);
    }
}
