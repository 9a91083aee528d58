/*
 * Glide module that moves Glide's view tag onto a fixed resource id, leaving each view's plain tag
 * free for app code, and registers no extra components.
 */
package com.solvilix.biz.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.solvilix.R;

public class SolvilixGildeModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide stores its view tags under a dedicated id
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
