/*
 * Runs a timed listening mock exam. It marks the mock as started on the server, fetches every
 * section of the exam part, makes sure the part audio, the tip audio and each section's audio are
 * on disk, and plays them. Control goes from loadSections to startAudioTest, which shows the audio
 * test screen and plays the part audio; the test screen's next button then calls startMockExam,
 * which starts the elapsed-time counter and plays all sections as one list. The sections list is
 * shared by the file check, the download builder and the playlist, so it must be filled before
 * either start method runs. When the playlist completes, the elapsed seconds go to the answer
 * sheet and this screen closes, while a playback error deletes the current file and sends the flow
 * back to startAudioTest.
 */
package com.solvilix.biz.exam.assistant.main.listening;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.tips.ToastUtils;
import com.solvilix.biz.common.cview.DialogBuilderFactory;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.downloader.DownloadItem;
import com.solvilix.biz.common.downloader.ListDownloadListener;
import com.solvilix.biz.common.downloader.DownloadFinishListener;
import com.solvilix.biz.common.downloader.ItemDownloader;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.FileUtils;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ExamPart;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;
import com.solvilix.biz.exam.assistant.common.api.exam.model.SectionBrief;
import com.solvilix.biz.exam.assistant.common.api.exam.model.UserExamPart;
import com.solvilix.biz.exam.assistant.common.media.download.MediaDownloadUtils;
import com.solvilix.biz.exam.assistant.common.media.player.AudioPlayer;
import com.solvilix.biz.exam.assistant.common.media.player.AudioPlayerManager;
import com.solvilix.biz.exam.assistant.common.media.player.MediaSource;
import com.solvilix.biz.exam.assistant.common.media.player.PlayerCallback;
import com.solvilix.biz.exam.assistant.home.ExamDetailActivity;
import com.solvilix.biz.exam.assistant.main.common.CommonUpdateEvent;
import com.solvilix.biz.exam.assistant.main.common.answersheet.activity.MockAnswerSheetActivity;
import com.solvilix.biz.exam.assistant.main.common.audiodownload.DownloadAudioDialog;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.solvilix.biz.exam.assistant.main.listening.cview.WavesView;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 听力模拟考试
 */
public class ExamListeningMockTimingActivity extends SnapshotFeedbackActivity {

    /**
     * Parsed from the "exam_part" extra; its audioKey and tipAudioKey name files in the book
     * directory, and its audio URL lists become download items for files that are missing.
     */
    private ExamPart examPart;
    /**
     * Parsed from the "metadata" extra; supplies the book id, the title, the user exam part id for
     * the status update, and the exam id used when leaving through the exit dialog.
     */
    private ExamMetadata metadata;
    private String bookId;
    /**
     * Filled only by a successful loadSections and empty until then; with an empty list the file
     * check covers only the two part files and the playlist has no items.
     */
    private List<Section> sections;

    private AudioTestHolder audioTestHolder;
    private ExamTimerView timerView;
    private IndicatorWrapper indicator;
    private DownloadAudioDialog loadingHelper;

    private AlertDialog exitDialog;

    /**
     * Written on every timer tick and read when the section playlist completes, so the answer
     * sheet receives the last tick value in seconds.
     */
    private long elapsedSeconds = 0L;

    /**
     * Passed only by playSections; playPartAudio passes no callback, so these handlers follow the
     * timed section playlist and not the test audio.
     */
    private PlayerCallback mediaListener = new PlayerCallback() {
        @Override
        public void onProgress(Progress progress) {
        }

        @Override
        public void onAllCompleted() {
            // Stopping first keeps a later tick from changing elapsedSeconds before it is handed
            // to the answer sheet.
            timerView.stopTimer();
            startActivity(MockAnswerSheetActivity.createIntent(ExamListeningMockTimingActivity.this, metadata, elapsedSeconds));
            // Finishing removes this screen from the back stack, so leaving the answer sheet does
            // not return into a completed exam.
            finish();
        }

        @Override
        public void onItemStart(MediaSource item) {
        }

        @Override
        public void onItemCompleted(MediaSource item) {
        }

        // Deleting the failed file makes the recheck in startAudioTest fail, so the file is
        // downloaded again and playback restarts from the tip audio rather than resuming the
        // section that failed.
        @Override
        public void onError(Throwable error) {
            // 播放出错时删除当前音频文件，之后重新检查并下载
            MediaSource item = AudioPlayerManager.getInstance().getDefaultPlayer().getCurrentItem();
            // The player may report no current item, in which case nothing is deleted and only the
            // recheck and toast run.
            if (item != null) {
                FileUtils.deleteFile(item.getPath());
            }
            startAudioTest();
            toast("音频播放错误，请重试");
        }
    };

    /**
     * The screen is kept on for the whole exam. Both holders look up their views in their
     * constructors, so they must be created after setContentView. The indicator's failure listener
     * lets the user retry by re-running loadSections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_exam_listening_mock);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.indicator = (IndicatorWrapper) findViewById(R.id.exam_listening_mock_indicator_wrapper);
        this.audioTestHolder = new AudioTestHolder();
        this.timerView = new ExamTimerView();
        this.loadingHelper = new DownloadAudioDialog();

        // The extras are the JSON strings written by createIntent; metadata is dereferenced on the
        // next lines, so a missing "metadata" extra fails here.
        this.examPart = Model.fromJson(getIntent().getStringExtra("exam_part"), ExamPart.class);
        this.metadata = Model.fromJson(getIntent().getStringExtra("metadata"), ExamMetadata.class);
        this.bookId = metadata.bookId;
        this.sections = new ArrayList<>();

        // set title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(metadata.examTitle);
        }

        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadSections();
            }
        });
        loadSections();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared default player so audio stops with the screen; every Rx chain in
        // this class is also bound to the DESTROY event and is unsubscribed then.
        AudioPlayerManager.getInstance().getDefaultPlayer().release();
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    /**
     * 更新模拟考试状态并加载所有小节
     */
    private void loadSections() {
        indicator.showLoading();
        Observable<UserExamPart> updateStatus = ExamClient.getInstance(this).updateMockStatus(metadata.userExamPartId, 2);
        // Each section brief becomes its own getSection request, and toList collects the results
        // into a single emission once every request has completed; one failed section request
        // fails the whole load.
        Observable<List<Section>> fetchSections = ExamClient.getInstance(this)
                .getSectionBriefList(examPart.userExampart.examId, examPart.id)
                .flatMap(new Func1<List<SectionBrief>, Observable<SectionBrief>>() {
                    @Override
                    public Observable<SectionBrief> call(List<SectionBrief> sectionBriefs) {
                        return Observable.from(sectionBriefs);
                    }
                }).flatMap(new Func1<SectionBrief, Observable<Section>>() {
                    @Override
                    public Observable<Section> call(SectionBrief sectionBrief) {
                        return ExamClient.getInstance(ExamListeningMockTimingActivity.this).getSection(sectionBrief.id);
                    }
                })
                .toList();
        // zip pairs the status update with the section list and keeps only the sections, but an
        // error from either source reaches onFailure, so the audio test never starts unless the
        // status update also succeeds.
        Observable.zip(updateStatus, fetchSections, new Func2<UserExamPart, List<Section>, List<Section>>() {
            @Override
            public List<Section> call(UserExamPart userExamPart, List<Section> sections) {
                return sections;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Section>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<Section>>() {
                    @Override
                    public void onSuccess(List<Section> data) {
                        handleSections(data);
                    }

                    private void handleSections(List<Section> data) {
                        indicator.showContent();
                        // Clearing first makes a retried load replace the list rather than append
                        // a second copy of the sections.
                        sections.clear();
                        sections.addAll(data);
                        // Posts a CommonUpdateEvent to whatever is registered on the event bus
                        // before audio checking begins.
                        EventBusHelper.post(new CommonUpdateEvent());
                        startAudioTest();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showException(error);
                        indicator.showError();
                    }
                });
    }


    /**
     * 展示底部播放提示，播放音频
     */
    public void startAudioTest() {
        // The file check runs on the io scheduler; a missing file arrives as onError rather than
        // onNext(false), so the error branch is the download path.
        indicator.showLoading();
        checkAudioFiles().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        indicator.showContent();
                        audioTestHolder.setAudioTestVisible(true);
                        timerView.setExamVisible(false);

                        // This listener plays the part audio once the download finishes, so the
                        // test screen still gets its audio after a first download.
                        downloadAudioFiles(new DownloadFinishListener() {
                            @Override
                            public void onFinish() {
                                playPartAudio();
                            }
                        });
                    }

                    @Override
                    public void onNext(Boolean ready) {
                        // checkAudioFiles only ever emits true, so ready carries no decision here.
                        handleFilesReady(ready);
                    }

                    private void handleFilesReady(Boolean ready) {
                        indicator.showContent();
                        audioTestHolder.setAudioTestVisible(true);
                        timerView.setExamVisible(false);
                        playPartAudio();
                    }
                });
    }


    /**
     * 关闭底部播放提示，播放试题音频
     */
    public void startMockExam() {
        // Called from the test screen's next button. A missing file here starts a download with no
        // finish listener, so nothing plays and the exam does not start; the user must press next
        // again after the download.
        showLoading();

        checkAudioFiles().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        downloadAudioFiles(null);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        handlePlayReady(aBoolean);
                    }

                    private void handlePlayReady(Boolean aBoolean) {
                        dismissLoading();
                        audioTestHolder.setAudioTestVisible(false);
                        // Order matters: the exam screen is shown, the timer restarts from zero,
                        // and only then do the sections begin playing, so elapsedSeconds covers
                        // the whole playlist.
                        timerView.setExamVisible(true);
                        timerView.startTimer();
                        playSections();
                    }
                });
    }

    /**
     * Emits a single true and completes when the part audio, the tip audio and every section's
     * audio exist in the book directory; otherwise it signals a RuntimeException at the first
     * missing file. It runs on whichever scheduler the caller subscribes on.
     */
    private Observable<Boolean> checkAudioFiles() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> emitter) {
                checkFiles(emitter);
            }

            private void checkFiles(Subscriber<? super Boolean> subscriber) {
                File file = new File(MediaDownloadUtils.getBookDir(bookId), examPart.audioKey);
                File tipFile = new File(MediaDownloadUtils.getBookDir(bookId), examPart.tipAudioKey);
                boolean isReady = file.exists() && tipFile.exists();
                if (!isReady) {
                    subscriber.onError(new RuntimeException("file not exist"));
                    return;
                }
                // 判断所有小节的文件是否存在
                for (Section section : sections) {
                    File sectionFile = new File(MediaDownloadUtils.getBookDir(bookId), section.audioKey);
                    if (!sectionFile.exists()) {
                        subscriber.onError(new RuntimeException("file not exist"));
                        return;
                    }
                }

                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 下载试题音频
     */
    private void downloadAudioFiles(ListDownloadListener downloadListener) {

        // The list is built when the downloader subscribes. Part and tip files are added only when
        // missing, but each section is added whether or not its file exists; for example, with the
        // part file present, the tip file missing and three sections, the list holds four items.
        Observable<List<DownloadItem>> observable = Observable.create(new Observable.OnSubscribe<List<DownloadItem>>() {
            @Override
            public void call(Subscriber<? super List<DownloadItem>> subscriber) {
                buildDownloadItems(subscriber);
            }

            private void buildDownloadItems(Subscriber<? super List<DownloadItem>> emitter) {
                List<DownloadItem> itemList = new ArrayList<>();

                File file = new File(MediaDownloadUtils.getBookDir(bookId), examPart.audioKey);
                File tipFile = new File(MediaDownloadUtils.getBookDir(bookId), examPart.tipAudioKey);
                if (!file.exists()) {
                    itemList.add(new DownloadItem(file.getAbsolutePath(), examPart.audioUrls));
                }

                if (!tipFile.exists()) {
                    itemList.add(new DownloadItem(tipFile.getAbsolutePath(), examPart.tipAudioUrls));
                }

                for (Section section : sections) {
                    File sectionFile = new File(MediaDownloadUtils.getBookDir(bookId), section.audioKey);
                    itemList.add(new DownloadItem(sectionFile.getAbsolutePath(), section.audioUrls));
                }

                emitter.onNext(itemList);
                emitter.onCompleted();
            }
        });

        loadingHelper.show(this);
        // The loading dialog is shown before the download and dismissed on completion or on error;
        // the listener given to this method goes to the downloader, which decides when to call it.
        ItemDownloader.downloadList(observable, downloadListener, "", 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<DownloadItem>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<List<DownloadItem>>() {
                    @Override
                    public void onCompleted() {
                        loadingHelper.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception's message is shown unchanged as the toast text.
                        toast(e.getMessage());
                        loadingHelper.dismiss();
                    }

                    @Override
                    public void onNext(List<DownloadItem> items) {
                        onItemsLoaded(items);
                    }

                    private void onItemsLoaded(List<DownloadItem> items) {
                    }
                });
    }

    /**
     * 播放试题部分的音频
     */
    private void playPartAudio() {
        // Plays only the file named by examPart.audioKey, and mediaListener is not passed, so the
        // end of this audio leads nowhere; the exam starts only through the next button.
        AudioPlayer player = AudioPlayerManager.getInstance().getDefaultPlayer();
        MediaSource mediaSource = new MediaSource(MediaDownloadUtils.getMediaFile(bookId, examPart.audioKey).getAbsolutePath());
        player.play(
                mediaSource,
                0,
                0,
                null
        );
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the screen by itself: the first press opens
        // the confirmation, and a press while it is showing just dismisses it.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            return;
        }
        exitDialog = DialogBuilderFactory.create(this)
                .setMessage("退出模拟考试之后将无法重新进行，确认退出模拟考试吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = ExamDetailActivity.createIntent(ExamListeningMockTimingActivity.this, metadata.examId);
                        // With CLEAR_TOP, if the detail screen is already in the task, the
                        // activities above it, this one included, are finished and that detail
                        // screen is brought to the front.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                })
                .create();
        exitDialog.show();
    }

    /**
     * Holds the audio test screen shown before the exam. Its next button starts the timed exam
     * through startMockExam.
     */
    private class AudioTestHolder implements View.OnClickListener {
        private View container;
        private View nextButton;

        private WavesView wavesView;

        public AudioTestHolder() {
            // The views are looked up once here, so the layout must already be set when the holder
            // is constructed.
            container = findViewById(R.id.container_exam_listening_mock_audio_test);
            nextButton = container.findViewById(R.id.exam_listening_mock_audio_test_next);
            nextButton.setOnClickListener(this);

            wavesView = (WavesView) container.findViewById(R.id.exam_listening_mock_audio_test_waves_view);
        }

        public void setAudioTestVisible(boolean visible) {
            // INVISIBLE keeps the container's layout space; the waves animation is switched on and
            // off with visibility.
            container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            wavesView.setPlaying(visible);
        }

        @Override
        public void onClick(View view) {
            startMockExam();
        }
    }


    /**
     * 播放模拟考试
     */
    private void playSections() {
        // Builds one MediaSource per section in the order of the sections list and plays them as a
        // single list with mediaListener, so completing the whole list opens the answer sheet.
        AudioPlayer player = AudioPlayerManager.getInstance().getDefaultPlayer();
        List<MediaSource> mediaSources = new ArrayList<>();
        for (Section section : sections) {
            String path = MediaDownloadUtils.getMediaFile(bookId, section.audioKey).getAbsolutePath();
            mediaSources.add(new MediaSource(path));
        }
        player.play(
                mediaSources,
                0,
                0,
                mediaListener
        );
    }

    /**
     * Both objects travel as JSON under the keys onCreate reads, so renaming a key here requires
     * the matching change there.
     */
    public static Intent createIntent(Context context, ExamPart examPart, ExamMetadata metadata) {
        Intent intent = new Intent(context, ExamListeningMockTimingActivity.class);
        intent.putExtra("exam_part", Model.toJson(examPart));
        intent.putExtra("metadata", Model.toJson(metadata));
        return intent;
    }

    /**
     * Wraps the exam screen, its waves view and its mm:ss counter; the timer subscription is its
     * only state and is replaced on every start.
     */
    private class ExamTimerView {
        private View container;
        private TextView timerText;
        private WavesView wavesView;
        private View topBar;
        private Subscription timerSubscription;

        public ExamTimerView() {
            container = findViewById(R.id.container_exam_listening_mock_exam);
            wavesView = (WavesView) container.findViewById(R.id.exam_listening_mock_exam_waves_view);
            timerText = (TextView) container.findViewById(R.id.exam_listening_mock_exam_timer);

            topBar = findViewById(R.id.container_exam_listening_mock_top);
        }

        /**
         * Showing changes the window: true adds fullscreen and hides the top bar, while false only
         * hides the container and stops the waves, leaving fullscreen and the hidden top bar in
         * place.
         */
        public void setExamVisible(boolean show) {
            container.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            wavesView.setPlaying(show);

            if (show) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                topBar.setVisibility(View.INVISIBLE);
            }
        }

        public void startTimer() {
            // Stopping first ensures only one interval is running, so repeated starts restart the
            // count from zero instead of running two counters.
            stopTimer();
            // interval with zero initial delay emits 0 at once and then one more per second on
            // RxJava's computation scheduler; observeOn moves each tick to the main thread before
            // the text is set.
            timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(ExamListeningMockTimingActivity.this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onTick(aLong);
                        }

                        private void onTick(Long aLong) {
                            ExamListeningMockTimingActivity.this.elapsedSeconds = aLong;
                            // The tick count is whole elapsed seconds, split into minutes and
                            // seconds; for example, tick 125 shows "02:05", and past 99 minutes
                            // the minute field grows, so 6000 shows "100:00".
                            timerText.setText(String.format(Locale.US, "%02d:%02d", aLong / 60, aLong % 60));
                        }
                    });
        }

        /**
         * Cancels and clears an active subscription; when nothing is running, the call does
         * nothing, so it may be called before any start or more than once.
         */
        private void stopTimer() {
            if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
                timerSubscription.unsubscribe();
                timerSubscription = null;
            }
        }
    }
}
