/*
 * Offers a dialog for saving an image and then performs the save. Tapping the hint in the dialog
 * calls savePhoto, which downloads the image through Glide on the IO scheduler and copies the
 * downloaded file into a subfolder of DCIM under the file name taken from the URL. Success or
 * failure is reported with a toast on the main thread. A successful copy is followed by a media
 * scan of the same path, rebuilt from the URL in the same way.
 */
package com.solvilix.biz.studyroom.common.tag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.solvilix.R;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.toast.ToastUtils;
import com.solvilix.biz.common.util.IoUtils;
import com.solvilix.biz.common.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Saves a remote image under DCIM/Solvilix and then asks the media scanner to index it.
 */
public class PhotoSaver {

    public static void showSaveDialog(Context context, final String url) {
        View customView = LayoutInflater.from(context).inflate(R.layout.biz_layout_studyroom_photo_save_dialog, null);
        View hint = customView.findViewById(R.id.tv_studyroom_photo_save_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customView);
        final AlertDialog dialog = builder.create();
        // The save runs in the background; the dialog is dismissed at once and does not wait for
        // it.
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto(url);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window width is the decor's left and right padding plus the width97 dimension, so
        // the content area itself is that dimension wide; the height follows the content.
        View decor = dialog.getWindow().getDecorView();
        int w = decor.getPaddingLeft() + context.getResources().getDimensionPixelSize(R.dimen.width97) + decor.getPaddingRight();
        dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void scanMediaStore(File file) {
        // KitKat and later get a scan-file broadcast for the given file. Earlier versions get
        // ACTION_MEDIA_MOUNTED for DCIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + file);
            intent.setData(uri);
            AppContextHolder.getContext().sendBroadcast(intent);
        } else {
            AppContextHolder.getContext().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
        }
    }

    /**
     * Returns true only when the channel transfer and closing both streams finish without an
     * IOException. A target that cannot be opened closes the input and falls through to the outer
     * catch, which gives false. An existing target file is truncated and overwritten by
     * FileOutputStream.
     */
    private static boolean copyFile(File source, File target) {
        try {
            FileInputStream inputStream = new FileInputStream(source);
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(target);
            } catch (FileNotFoundException e) {
                IoUtils.closeQuietly(inputStream);
                throw e;
            }
            // The channels come from the streams, and the finally block closes them whether or not
            // the transfer succeeded, which also closes the underlying streams on the failure
            // path.
            FileChannel inChannel = inputStream.getChannel();
            FileChannel outChannel = outputStream.getChannel();
            try {
                inChannel.transferTo(0, inChannel.size(), outChannel);
                inputStream.close();
                outputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * The map step runs on the IO scheduler because Glide's get() blocks until the download
     * finishes; the Boolean is then delivered on the main thread for the toasts.
     */
    private static void savePhoto(final String url) {
        Observable.just(url)
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String url) {
                        File source;
                        try {
                            source = Glide.with(AppContextHolder.getContext())
                                    .load(url)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get();
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                            // A failed or interrupted download yields false, which shows the
                            // failure toast rather than reaching onError.
                            return false;
                        }
                        File absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile();
                        File parentFile = new File(absolutePath, "Solvilix");
                        if (!parentFile.exists()) {
                            // If the directory cannot be created, opening the target fails and
                            // copyFile returns false.
                            parentFile.mkdirs();
                        }
                        // URLs that end in the same file name write to the same target, and the
                        // later save replaces the earlier one.
                        String fileName = PathUtils.getFileName(url);
                        return copyFile(source, new File(parentFile, fileName));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown out of the map step ends here and shows the same
                        // failure toast as a false result.
                        ToastUtils.showToast("保存失败");
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (success) {
                            ToastUtils.showToast("保存成功");
                            // The scanned path is rebuilt from the URL exactly as in the map step,
                            // so it names the file just written.
                            scanMediaStore(new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile(), "Solvilix"), PathUtils.getFileName(url)));
                        } else {
                            ToastUtils.showToast("保存失败");
                        }
                    }
                });
    }
}
