package com.solvilix.reader.activity;

import com.solvilix.R;
import com.solvilix.biz.common.util.FileUtils;
import com.solvilix.biz.misc.activity.BaseSettingActivity;

/**
 * The reader's "other settings" (设置-其他设置): time zone, clear cache, screenshot feedback. Clearing
 * the cache empties the app's cache folder, where the downloaded data is kept.
 */
public class OtherSettingActivity extends BaseSettingActivity {

    @Override
    protected void cleanCache() {
        FileUtils.deleteDirectoryContents(getCacheDir().getAbsolutePath());
        toastResId(R.string.h2_setting_cache_cleared);
    }
}
