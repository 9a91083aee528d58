package com.solvilix.app;

import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The application the manifest names: Tinker's shell, which hands start-up to
 * SolvilixApplicationLike.
 */
public class SolvilixApplication extends BaseApplication {

    public SolvilixApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.solvilix.app.SolvilixApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    @Override
    public String getApplicationName() {
        return "read";
    }
}
