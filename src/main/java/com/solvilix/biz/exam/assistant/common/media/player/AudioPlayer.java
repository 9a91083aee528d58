/*
 * Plays a list of audio sources one after another on a single MediaPlayer and reports item start,
 * progress, item completion, errors and the end of the list to a PlayerCallback. play builds a
 * Playlist from the sources and a start and end position. playInternal then subscribes to an
 * observable that prepares and starts the current item on an io thread and delivers its events on
 * the main thread. When an item completes or fails, the playlist advances and playInternal runs
 * again until no item is left. Progress is polled every 20 ms and stops when the MediaPlayer
 * completion listener fires, which also completes that item's observable.
 */
package com.solvilix.biz.exam.assistant.common.media.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.Pair;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AudioPlayer {

    /**
     * Created in the constructor, set to null by release and recreated by the next
     * prepareAndStart, so every use checks it for null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Replaced on each play call and advanced with next after each item, whether that item
     * succeeded or failed.
     */
    private Playlist playlist = null;
    /**
     * Set to true by a successful pause and reset to false by play and stop.
     */
    private boolean paused = false;
    /**
     * Held while the player is reset, given its data source, prepared and started on the io
     * thread.
     */
    private final Object lock = new Object();

    private final String tag;

    public AudioPlayer(String tag) {
        this.tag = tag;
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Cancels the current item's subscription before releasing the MediaPlayer; a later play
     * recreates the player inside prepareAndStart.
     */
    public void release() {
        unsubscribePlay();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Wraps the single source in a list so that single-item and multi-item playback take the same
     * path.
     */
    public void play(MediaSource source, int sp, int ep, final PlayerCallback callback) {
        List<MediaSource> items = new ArrayList<>();
        items.add(source);
        play(items, sp, ep, callback);
    }

    /**
     * Cancels any playback already subscribed, then hands sp and ep to Playlist, which starts at
     * the first item when sp is 0 and otherwise locates the item and offset to start from.
     */
    public synchronized void play(List<MediaSource> sources, int sp, int ep, final PlayerCallback callback) {
        logDebug("play");

        unsubscribePlay();

        playlist = new Playlist(sources, sp, ep);

        paused = false;

        playInternal(callback);
    }

    /**
     * Plays the playlist's current item, or calls onAllCompleted once the index has passed the
     * end. It is called again from both onCompleted and onError after next, so a failing item is
     * skipped rather than ending the list.
     */
    private void playInternal(final PlayerCallback callback) {
        logDebug("internal play");
        unsubscribePlay();

        final MediaSource item = playlist.getCurrentItem();

        if (item == null) {
            if (callback != null) {
                callback.onAllCompleted();
            }
        } else {

            logDebug("create play observable");
            // subscribeOn io keeps the blocking prepare off the caller's thread; observeOn main
            // delivers the callbacks and the recursive playInternal calls there.
            playSubscription = createPlayObservable(item, callback)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MediaSource>() {
                        @Override
                        public void onCompleted() {
                            logDebug("internal play onCompleted");
                            if (callback != null) {
                                callback.onItemCompleted(item);
                            }
                            // Order matters: onItemCompleted receives the finished item before
                            // next moves the index, and only then does the following item start.
                            playlist.next();
                            playInternal(callback);
                        }

                        @Override
                        public void onError(Throwable e) {
                            logDebug("internal play onError");
                            if (callback != null) {
                                callback.onError(e);
                            }
                            playlist.next();
                            playInternal(callback);
                        }

                        @Override
                        public void onNext(MediaSource mediaSource) {
                            logDebug("internal play onNext");
                            if (callback != null) {
                                callback.onItemStart(mediaSource);
                            }
                        }

                    });

        }
    }


    /**
     * Subscription of the item now playing; cancelling it also cancels the progress subscription
     * that was added to the same subscriber.
     */
    private Subscription playSubscription;

    /**
     * Each subscription resets the player and loads the item: type 1 reads the path as a local
     * file, type 2 opens the path inside the app assets.
     */
    private Observable<MediaSource> createPlayObservable(final MediaSource item, final PlayerCallback callback) {
        return Observable.create(new Observable.OnSubscribe<MediaSource>() {
            @Override
            public void call(Subscriber<? super MediaSource> subscriber) {
                prepareAndStart(subscriber);
            }

            public void prepareAndStart(Subscriber<? super MediaSource> subscriber){
                synchronized (lock) {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }

                    try {
                        logDebug("player prepare data and start");
                        // reset returns the player to its idle state so a new data source can be
                        // set after an earlier item.
                        mediaPlayer.reset();
                        if (item.getType() == 1) {
                            File file = new File(item.getPath());
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                        } else if (item.getType() == 2) {
                            // The asset descriptor is closed in finally once its file descriptor,
                            // start offset and length have been passed to setDataSource.
                            AssetFileDescriptor afd = AppContextHolder.getContext().getAssets().openFd(item.getPath());
                            try {
                                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            } finally {
                                afd.close();
                            }
                        }
                        // prepare blocks until the source is ready, which is why this observable
                        // is subscribed on the io scheduler.
                        mediaPlayer.prepare();
                        // 从播放列表记录的offset处开始播放
                        if (playlist.getOffset() != 0) {
                            mediaPlayer.seekTo(playlist.getOffset());
                        }
                        mediaPlayer.start();
                        // onNext is emitted only after start, so onItemStart means playback has
                        // begun.
                        subscriber.onNext(item);

                        // Adding the progress subscription to this subscriber ties it to the item:
                        // cancelling the item also stops the polling, and the completion branch in
                        // subscribeSeek calls onCompleted here.
                        subscriber.add(subscribeSeek(subscriber, callback));
                    } catch (IllegalArgumentException | IOException e) {
                        logError("player catch error");
                        e.printStackTrace();

                        // delete file when exception
                        boolean result = FileUtils.deleteFile(item.getPath());
                        logError("delete file. " + item.getPath() + " result: " + result);
                        // The failure reaches onError as a PlayerException carrying the item,
                        // after which playInternal moves on to the next source.
                        subscriber.onError(new PlayerException(e, item));
                    }
                }

            }
        });
    }


    /**
     * Emits progress until the completion observable emits; the doOnCompleted hook on that
     * observable calls onCompleted on the item subscriber, which starts the next item. Errors in
     * the progress stream are only logged.
     */
    private Subscription subscribeSeek(final Subscriber<? super MediaSource> subscriber, final PlayerCallback callback) {
        return createProgressObservable(mediaPlayer, playlist)
                .takeUntil(createCompletionObservable(mediaPlayer).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        logDebug("seek subscriber onCompleted");
                        subscriber.onCompleted();
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PlayerCallback.Progress>() {
                    @Override
                    public void onStart() {
                        logDebug("seek onStart");
                    }

                    @Override
                    public void onCompleted() {
                        logDebug("seek onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logDebug("seek onError");
                    }

                    @Override
                    public void onNext(PlayerCallback.Progress progress) {
                        if (callback != null && progress != null) {
                            callback.onProgress(progress);
                        }
                    }
                });
    }


    /**
     * Ticks every 20 ms, drops ticks while the player is null, not playing or throws, and maps
     * each kept tick to a Progress built from Playlist.getProgress. For example, durations [3000,
     * 5000], index 1 and position 1200 give Progress(4200, 8000, 1200). getProgress also stores
     * the position as the playlist offset.
     */
    private Observable<PlayerCallback.Progress> createProgressObservable(final MediaPlayer mediaPlayer, final Playlist playlist) {
        return Observable.interval(20, TimeUnit.MILLISECONDS)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long tick) {
                        boolean playing = false;
                        try {
                            playing = mediaPlayer != null && mediaPlayer.isPlaying();
                        } catch (Exception e) {

                        }
                        return playing;

                    }
                })
                .map(new Func1<Long, PlayerCallback.Progress>() {
                    @Override
                    public PlayerCallback.Progress call(Long tick) {
                        Pair<Integer, Integer> progress = playlist.getProgress(mediaPlayer.getCurrentPosition());
                        return new PlayerCallback.Progress(progress.first, progress.second, playlist.getOffset());
                    }
                });

    }


    /**
     * Installs a completion listener when subscribed; when playback ends it emits the player once
     * and completes. stop removes the listener by setting it to null.
     */
    private Observable<MediaPlayer> createCompletionObservable(final MediaPlayer mediaPlayer) {

        return Observable.create(new Observable.OnSubscribe<MediaPlayer>() {
            @Override
            public void call(final Subscriber<? super MediaPlayer> subscriber) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        logDebug("completion listener onCompletion");
                        subscriber.onNext(mp);
                        subscriber.onCompleted();
                    }
                });
            }
        });

    }


    /**
     * Cancels the current item observable only when it exists and is still active, then drops the
     * reference.
     */
    private void unsubscribePlay() {
        if (playSubscription != null && !playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
            playSubscription = null;
        }
    }

    /**
     * Stops and resets the player and removes its completion listener before cancelling the
     * subscription; player exceptions are logged, not thrown. The playlist is kept, so
     * getCurrentItem still returns the item that was playing.
     */
    public synchronized void stop() {
        logDebug("stop");

        paused = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setOnCompletionListener(null);
            }
        } catch (Exception e) {
            logError("stop failed, exception: " + e.getMessage());
        }

        unsubscribePlay();
    }

    /**
     * Returns true only when the player was playing and pausing it succeeded; a released or idle
     * player, or an exception, gives false.
     */
    public synchronized boolean pause() {
        logDebug("pause");
        boolean res = true;

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
            } else {
                res = false;
            }
        } catch (Exception e) {
            res = false;
            logError("pause failed, exception: " + e.getMessage());
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Any exception from isPlaying is treated as not playing.
     */
    public boolean isPlaying() {
        boolean res = false;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }


    /**
     * Null before the first play and after the playlist has moved past its last item.
     */
    public MediaSource getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    /**
     * Both log helpers prefix the message with the tag in angle brackets, e.g. tag
     * default_audio_player and message play give <default_audio_player>play.
     */
    private void logDebug(String message) {
        Log.d("AudioPlayer", '<' + tag + '>' + message);

    }

    private void logError(String message) {
        Log.e("AudioPlayer", '<' + tag + '>' + message);
    }

}
