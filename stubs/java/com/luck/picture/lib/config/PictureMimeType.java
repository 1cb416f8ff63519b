// Stands in for PictureSelector v2's config.PictureMimeType (not served for android.support): the media kinds
// a picker can be opened for; this picker shows the device's images.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
