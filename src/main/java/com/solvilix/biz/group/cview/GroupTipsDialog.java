package com.solvilix.biz.group.cview;

import android.content.Context;

/**
 * The group dialog as the creation entrance uses it for its tips: a title, a message or a content
 * view, and one button that closes it.
 */
public class GroupTipsDialog {

    public static class Builder extends GroupDialog.GroupDialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
