package com.solvilix.biz.common.model;

import android.net.Uri;

/**
 * An image offered for upload: its URI and whether it is picked. The community copy with the
 * selection read as isSelected().
 */
public class UploadImageInfo extends com.solvilix.community.model.UploadImageInfo {

    public UploadImageInfo(Uri uri, boolean isSelected) {
        super(uri, isSelected);
    }

    public boolean isSelected() {
        return getSelectedStatus();
    }
}
