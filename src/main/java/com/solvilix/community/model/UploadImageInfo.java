/*
 * Pairs an image Uri with a mutable selected flag. Neither value is checked for null.
 */
package com.solvilix.community.model;

import android.net.Uri;

public class UploadImageInfo {

    private Uri mUri;
    /**
     * The false initializer is always overwritten by the constructor.
     */
    private boolean mIsSelected = false;

    public UploadImageInfo(Uri uri, boolean isSelected) {
        this.mUri = uri;
        this.mIsSelected = isSelected;
    }

    /**
     * 获取Uri
     *
     * @return  当前Uri
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * 设置Uri
     *
     * @param uri
     */
    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    /**
     * 获取选中状态
     *
     * @return  选中状态
     */
    public boolean getSelectedStatus() {
        return mIsSelected;
    }

    /**
     * 设置选中状态
     *
     * @param isSelected 是否被选中状态
     */
    public void setSelectedStatus(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

}
