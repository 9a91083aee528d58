/*
 * Screen that shows the text of a listening article with tap-to-look-up words and lets the user
 * play the article's audio. onCreate reads the article id and metadata, wires the word lookup
 * panel, play button and seek bar, then loads the article; playback needs that load to have stored
 * the article. Checking the play button downloads the audio to a path built from the book id and
 * the article's audio key, then plays it; unchecking pauses it. The seek bar is both the progress
 * display and the start position for playback, and onDestroy stops the player and cancels any
 * pending download.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.downloader.DownloadItem;
import com.solvilix.biz.common.downloader.DownloadListener;
import com.solvilix.biz.common.downloader.ItemDownloader;
import com.solvilix.biz.common.helper.ToastUtils;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ListenArticle;
import com.solvilix.biz.exam.assistant.common.media.download.MediaDownloadUtils;
import com.solvilix.biz.exam.assistant.common.media.player.AudioPlayerManager;
import com.solvilix.biz.exam.assistant.common.media.player.EmptyPlayerCallback;
import com.solvilix.biz.exam.assistant.common.media.player.MediaSource;
import com.solvilix.biz.exam.assistant.common.media.player.PlayerCallback;
import com.solvilix.biz.exam.assistant.main.common.audiodownload.DownloadAudioDialog;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.solvilix.biz.wordsearching.WordSearchingPanel;
import com.solvilix.biz.wordsearching.WordSearchingView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.Subscriber;

/**
 * 文章解析页面
 */
public class ExamAnalysisArticleActivity extends SnapshotFeedbackActivity {

    private ExamMetadata metadata;
    private int articleId;
    /**
     * This stays null until loadArticle succeeds. downloadAndPlayAudio and playAudio read its
     * audioKey and audioAddresses.
     */
    private ListenArticle article; //听力原文
    private WordSearchingPanel wordSearching;
    private WordSearchingView contentView;
    private IndicatorWrapper indicatorWrapper;
    private DownloadAudioDialog audioPresenter; //音频下载提示框

    private CheckBox playButton;
    private AppCompatSeekBar seekBar;
    private TextView timeIndicator;
    /**
     * True from the start to the end of a user drag. While it is set, player progress no longer
     * moves the bar or the time label.
     */
    private boolean seeking = false;

    /**
     * The audio download in progress, if any. It is cancelled when a new download starts and in
     * onDestroy.
     */
    private Subscription audioSubscription = null;

    /**
     * A tapped word is passed to the lookup panel exactly as it was tapped.
     */
    private WordSearchingView.OnWordClickListener wordClickListener = new WordSearchingView.OnWordClickListener() {
        @Override
        public void onWordClick(View rawView, String rawWord) {
            wordSearching.search(rawWord);
        }
    };

    /**
     * 播放进度和播放结束的回调
     */
    private EmptyPlayerCallback audioListener = new EmptyPlayerCallback() {
        @Override
        public void onProgress(PlayerCallback.Progress progress) {
            // updateTimeIndicator treats positions as milliseconds. The maximum is refreshed from
            // the duration on every update, so the bar takes on the length as soon as the player
            // reports it.
            if (!seeking) {
                seekBar.setProgress(progress.position);
                seekBar.setMax(progress.duration);
                updateTimeIndicator(progress.position);
            }
        }

        @Override
        public void onAllCompleted() {
            // Unchecking the button here fires its checked-change listener, which calls
            // pauseAudio. The bar goes back to 0 so the next play, which starts from the bar's
            // progress, begins at the start.
            playButton.setChecked(false);
            seekBar.setProgress(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_analysis_article);

        // A missing article id reads as 0.
        articleId = getIntent().getIntExtra("key_article_id", 0);
        metadata = Model.fromJson(getIntent().getStringExtra("key_metadata"), ExamMetadata.class);

        indicatorWrapper = (IndicatorWrapper) findViewById(R.id.exam_analysis_article_indicator_wrapper);
        // The retry offered by the failure state runs loadArticle again.
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadArticle();
            }
        });
        contentView = (WordSearchingView) findViewById(R.id.exam_analysis_article_content);
        wordSearching = new WordSearchingPanel(this);
        wordSearching.setListener(new WordSearchingPanel.PanelStateListener() {
            @Override
            public void onPanelOpened(View view) {
            }

            @Override
            public void onPanelDragged(View view) {
            }

            @Override
            public void onPanelClosed(View view) {
                // Closing the lookup panel resets the content view.
                contentView.reset();
            }
        });
        contentView.setWordClickable(true);
        contentView.setOnWordClickListener(wordClickListener);
        audioPresenter = new DownloadAudioDialog();

        playButton = (CheckBox) findViewById(R.id.exercise_media_btn);
        seekBar = (AppCompatSeekBar) findViewById(R.id.exercise_progress_bar);
        timeIndicator = (TextView) findViewById(R.id.exercise_time_indicator);

        playButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every check starts a fresh download, cancelling any earlier one, before playing.
                if (isChecked) {
                    downloadAndPlayAudio();
                } else {
                    pauseAudio();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags update the label here, and only once a duration has set a
                // non-zero maximum. Player updates set the label themselves in onProgress.
                if (b && seekBar.getMax() != 0) {
                    updateTimeIndicator(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AudioPlayerManager service = AudioPlayerManager.getInstance();
                // If audio is playing, playAudio restarts it from the bar's new position. If it is
                // paused, the new position takes effect the next time play is pressed, because
                // playAudio always reads the bar.
                if (service.getDefaultPlayer().isPlaying()) {
                    playAudio();
                }
                // The flag is cleared only after the possible restart, so from then on the bar
                // follows the player again.
                seeking = false;
            }
        });

        loadArticle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //退出界面，停止播放器
        AudioPlayerManager.getInstance().getDefaultPlayer().stop();

        // Cancels a download that is still running and clears the reference.
        if (audioSubscription != null && !audioSubscription.isUnsubscribed()) {
            audioSubscription.unsubscribe();
            audioSubscription = null;
        }
    }

    /**
     * 加载原文并绑定数据
     */
    private void loadArticle() {
        // The indicator covers the content until the request ends. Success hides it and stores the
        // article; failure shows an error toast and the failure state, whose retry calls this
        // method again.
        indicatorWrapper.showIndicator();
        ExamClient client = ExamClient.getInstance(this);
        // The request runs on the IO scheduler and its result arrives on the main thread. The
        // subscription ends when the activity is destroyed.
        client.getListenArticle(articleId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribe(new SBRespHandler<ListenArticle>() {

            @Override
            public void onSuccess(ListenArticle data) {
                indicatorWrapper.hideIndicator();
                article = data;
                showArticle(data);
            }

            @Override
            public void onFailure(RespException error) {
                ToastUtils.showError(error);
                indicatorWrapper.showFailure();
            }
        });
    }

    private void showArticle(ListenArticle data) {
        contentView.setContent(data.articleContent);
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    @Override
    public void onBackPressed() {
        //翻译面板未关闭时，BACK按钮先交给面板处理
        if (wordSearching != null && !wordSearching.isPanelClosed()) {
            wordSearching.expandPanel();
        } else {
            super.onBackPressed();
        }
    }

    private void playAudio() {
        // The file path is built the same way as in downloadAndPlayAudio, so the file that was
        // downloaded is the one played. Playback starts at the bar's progress with the bar's
        // maximum as the duration, and audioListener receives progress and completion.
        String mediaPath = MediaDownloadUtils.getAudioFile(metadata.bookId, article.audioKey).getAbsolutePath();
        MediaSource mediaSource = new MediaSource(mediaPath);
        AudioPlayerManager service = AudioPlayerManager.getInstance();
        service.getDefaultPlayer().play(mediaSource, seekBar.getProgress(), seekBar.getMax(), audioListener);
    }

    private void pauseAudio() {
        AudioPlayerManager.getInstance().getDefaultPlayer().pause();
    }

    private void updateTimeIndicator(int value) {
        // Splits milliseconds into whole minutes and leftover seconds. For example, 125000 gives 2
        // minutes and 125 - 120 = 5 seconds, shown as "02 : 05".
        timeIndicator.setText(String.format(Locale.US,
                "%02d : %02d",
                TimeUnit.MILLISECONDS.toMinutes(value),
                TimeUnit.MILLISECONDS.toSeconds(value) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value))
        ));
    }

    /**
     * 下载音频，下载完成后播放
     */
    private void downloadAndPlayAudio() {
        //取消上一次的音频下载
        if (audioSubscription != null && !audioSubscription.isUnsubscribed()) {
            audioSubscription.unsubscribe();
            audioSubscription = null;
        }

        // With no article loaded yet there is nothing to download, so the button is unchecked.
        // Unchecking it also triggers pauseAudio through its listener.
        if (article == null) {
            playButton.setChecked(false);
            return;
        }

        // This path must match the one playAudio plays from.
        String audioPath = MediaDownloadUtils.getAudioFile(metadata.bookId, article.audioKey).getAbsolutePath();

        // The article's address list goes to DownloadItem together with the target path.
        List<String> audioAddressList = article.audioAddresses;
        DownloadItem downloadItem = new DownloadItem(audioPath, audioAddressList);
        //音频下载状态的监听
        DownloadListener stateListener = new DownloadListener() {
            @Override
            public void onStart(DownloadItem item, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioPresenter.show(ExamAnalysisArticleActivity.this);
                    }
                });
            }

            @Override
            public void onFinish(DownloadItem item) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioPresenter.dismiss();
                    }
                });
            }

            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioPresenter.dismiss();
                    }
                });
            }
        };

        // The download runs on the IO scheduler, reports on the main thread and is bound to the
        // activity's destroy event. Its subscription is kept so that a later press or onDestroy
        // can cancel it.
        audioSubscription = ItemDownloader.download(downloadItem, stateListener, "", 2)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new Subscriber<List<DownloadItem>>() {
                    @Override
                    public void onNext(List<DownloadItem> data) {
                        // Playback starts only when the download delivers a non-empty list.
                        if (data != null && !data.isEmpty()) {
                            playAudio();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download shows a toast asking the user to try again.
                        ToastUtils.showToast("音频下载错误，请再试一次");
                    }
                });
    }

    /**
     * These extra keys match the ones onCreate reads, and the metadata is passed as JSON.
     */
    public static Intent createIntent(Context context, int articleId, ExamMetadata metadata) {
        Intent intent = new Intent(context, ExamAnalysisArticleActivity.class);
        intent.putExtra("key_article_id", articleId);
        intent.putExtra("key_metadata", Model.toJson(metadata));
        return intent;
    }
}
