/*
 * Bundles an image resource id, title and content text that BackgroundView.show displays together.
 */
package com.solvilix.biz.studyroom.common.mvp;

public class BackgroundInfo {

    public BackgroundInfo(int imageRes, String title, String content) {
        this.imageRes = imageRes;
        this.title = title;
        this.content = content;
    }

    public int imageRes;
    public String title;
    public String content;
}
