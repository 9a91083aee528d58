/*
 * Stores each daily quote on external app storage in a folder named after its assigned date,
 * holding the downloaded image as image.quote and a JSON record as data.quote. saveQuote writes
 * both, loadQuoteData reads the record back, and hasValidQuote combines that read with the
 * record's own checks against a server quote. deleteExpiredQuotes prunes folders whose names sort
 * before the date thirty days back, which formatDateOffset computes. Each storage method returns
 * null, false or nothing when external storage offers no files directory.
 */
package com.solvilix.biz.quote.bgservice;

import android.content.Context;

import com.solvilix.api.quote.model.Quote;
import com.solvilix.base.http.FileLock;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.util.FileUtils;
import com.solvilix.biz.common.util.IoUtils;
import com.solvilix.biz.common.util.ModelParseUtils;

import okio.BufferedSink;
import okio.BufferedSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyQuoteCache {

    /**
     * deleteExpiredQuotes compares folder names against a deadline string in this form.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The date string is used verbatim as the folder name, so saving and loading must pass it in
     * the same form; null means no external files directory.
     */
    public static File getQuoteDir(Context context, String date) {
        File quoteDir = context.getExternalFilesDir("daliy_quote");
        return quoteDir == null ? null : new File(quoteDir, date);
    }

    public static boolean saveQuote(Context context, Quote quote, InputStream data, String originUrl) {
        File quoteDir = getQuoteDir(context, quote.assignDate);
        if (quoteDir == null) {
            return false;
        }
        if (!quoteDir.exists()) {
            quoteDir.mkdirs();
        }

        // Clears the folder's earlier contents before writing, so after a failed copy below no
        // data.quote remains and loadQuoteData returns null for this date.
        FileUtils.deleteDirectoryContents(quoteDir.getAbsolutePath());
        File quoteImageFile = new File(quoteDir, "image.quote");
        // Bytes go to a temporary file first and reach image.quote only through the rename, so a
        // copy that fails midway leaves no partial image.quote.
        File tmp = new File(quoteDir, FileLock.getTmpFileName());
        BufferedSource source = null;
        BufferedSink sink = null;
        try {
            source = okio.Okio.buffer(okio.Okio.source(data));
            sink = okio.Okio.buffer(okio.Okio.sink(tmp));
            sink.writeAll(source);

            FileLock.rename(tmp, quoteImageFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure; it removes the temp file left behind when the copy
            // failed before the rename.
            tmp.delete();
            IoUtils.closeQuietly(sink);
            IoUtils.closeQuietly(source);
        }

        // data.quote is written and true returned only if the copy above did not throw.
        DailyQuoteData quoteData = new DailyQuoteData(
                quote.translation,
                quote.content,
                quote.author,
                quoteImageFile.getAbsolutePath(),
                originUrl,
                quote.assignDate);
        FileUtils.writeFile(new File(quoteDir, "data.quote").getAbsolutePath(), Model.toJson(quoteData));
        return true;
    }

    public static DailyQuoteData loadQuoteData(Context context, String date) {
        File quoteDir = getQuoteDir(context, date);
        if (quoteDir == null) {
            return null;
        }
        DailyQuoteData quoteData = null;
        File quoteDataFile = new File(quoteDir, "data.quote");
        // A folder without data.quote yields null.
        if (quoteDataFile.exists()) {
            String json = FileUtils.readFile(quoteDataFile.getAbsolutePath());
            quoteData = ModelParseUtils.parseModel(json, quoteDataFile
                    .getAbsolutePath(), DailyQuoteData.class, "");
        }
        return quoteData;
    }

    public static boolean hasValidQuote(Context context, Quote quote) {
        DailyQuoteData quoteData = loadQuoteData(context, quote.assignDate);
        // Short-circuits, so isValid and isLatest run only on a record that was actually loaded.
        return quoteData != null && quoteData.isValid() && quoteData.isLatest(quote);
    }

    /**
     * 删除30天之前的缓存
     */
    public static void deleteExpiredQuotes(Context context) {
        File quoteDir = context.getExternalFilesDir("daliy_quote");
        // listFiles gives null when the folder is missing or unreadable, so the loop below would
        // have nothing to walk.
        if (quoteDir == null || quoteDir.listFiles() == null) {
            return;
        }

        String deadline = formatDateOffset(-30);

        // 遍历所有缓存文件夹,找出30天之前的文件夹删除
        for (File file : quoteDir.listFiles()) {
            String quoteName = file.getName();
            // String order matches date order because yyyy-MM-dd is zero-padded from year down,
            // e.g. month 09 sorts before 10; the deadline folder itself is kept since compareTo
            // returns 0.
            if (quoteName.compareTo(deadline) < 0) {
                FileUtils.deleteDirectory(file.getAbsolutePath());
            }
        }
    }

    public static String formatDateOffset(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add rolls over month and year boundaries, so -30 early in a month lands in the
        // previous month.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return DATE_FORMAT.format(calendar.getTime());
    }
}
