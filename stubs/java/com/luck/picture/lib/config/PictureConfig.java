// Stands in for PictureSelector v2's config.PictureConfig (not served for android.support): selection modes and
// the result extra the picking screen returns its LocalMedia list in.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
