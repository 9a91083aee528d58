package com.solvilix.biz.quote.bgservice;

import com.solvilix.api.quote.model.Quote;
import com.solvilix.base.http.Model;

import org.apache.commons.lang.StringUtils;

import java.io.File;

/**
 * One cached quote of the day (data.quote in its date folder, written by DailyQuoteCache): the
 * texts, the path of the saved image and the image URL it came from.
 */
public class DailyQuoteData extends Model {

    public String translation;
    public String content;
    public String author;
    public String imagePath;
    public String originUrl;
    public String assignDate;

    public DailyQuoteData(String translation, String content, String author, String imagePath,
                          String originUrl, String assignDate) {
        this.translation = translation;
        this.content = content;
        this.author = author;
        this.imagePath = imagePath;
        this.originUrl = originUrl;
        this.assignDate = assignDate;
    }

    /**
     * The texts are there and the saved image is on disk.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(content) && StringUtils.isNotBlank(imagePath)
                && new File(imagePath).exists();
    }

    /**
     * The cache still matches the server's quote: same text and its image came from one of the
     * quote's image URLs.
     */
    public boolean isLatest(Quote quote) {
        return StringUtils.equals(content, quote.content)
                && StringUtils.equals(translation, quote.translation)
                && quote.originImgUrls != null && quote.originImgUrls.contains(originUrl);
    }
}
