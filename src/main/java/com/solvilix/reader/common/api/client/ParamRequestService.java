/*
 * Delegates audio file requests to the shared AudioService, always passing the directory that
 * AudioCache.getAudioDir returns when each fetch is made.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.solvilix.biz.common.api.service.AudioService;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.AudioCache;
import rx.Observable;

public class ParamRequestService extends BaseService {

    private static volatile ParamRequestService instance;
    private AudioService client;

    private ParamRequestService(AudioService client) {
        this.client = client;
    }

    /**
     * The context argument is not used; the instance wraps the AudioService.getInstance() result
     * obtained on first creation.
     */
    public static ParamRequestService getInstance(Context c) {
        if (instance == null) {
            synchronized (ParamRequestService.class) {
                if (instance == null) {
                    instance = new ParamRequestService(AudioService.getInstance());
                }
            }
        }
        return instance;
    }

    public Observable<String> fetch(String url, String label) {
        // The audio directory is looked up on each call rather than stored in the instance.
        return request(url, label, AudioCache.getAudioDir());
    }

    private Observable<String> request(String url, String label, String audioPath) {
        return client.getAudioFile(url, label, audioPath);
    }

}
