// Stands in for PictureSelector v2's PictureSelectionModel (not served for android.support): the picker's options,
// handed to PictureSelectorActivity as intent extras by forResult / openExternalPreview.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
        intent = new Intent(selector.activity, PictureSelectorActivity.class);
    }

    public PictureSelectionModel theme(int themeStyleId) {
        intent.putExtra(PictureSelectorActivity.EXTRA_THEME, themeStyleId);
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MODE, selectionMode);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX, maxSelectNum);
        return this;
    }

    /** The camera cell is not offered: the callers all turn it off. */
    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        intent.putExtra(PictureSelectorActivity.EXTRA_GIF, isGif);
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        intent.putExtra(PictureSelectorActivity.EXTRA_COMPRESS_PATH, path);
        return this;
    }

    /**
     * Only switches compression on; how it is done is up to PictureSelectorActivity.compress, not
     * the Luban compression PictureSelector v2 uses.
     */
    public PictureSelectionModel compress(boolean isCompress) {
        intent.putExtra(PictureSelectorActivity.EXTRA_COMPRESS, isCompress);
        return this;
    }

    public PictureSelectionModel openClickSound(boolean openClickSound) {
        intent.putExtra(PictureSelectorActivity.EXTRA_SOUND, openClickSound);
        return this;
    }

    /** The preview pages without the library's paging effect either way. */
    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        intent.putExtra(PictureSelectorActivity.EXTRA_SPAN, imageSpanCount);
        return this;
    }

    public PictureSelectionModel previewImage(boolean enablePreview) {
        intent.putExtra(PictureSelectorActivity.EXTRA_PREVIEW_IMAGE, enablePreview);
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        intent.putExtra(PictureSelectorActivity.EXTRA_SELECTION, new ArrayList<>(selectionMedia));
        return this;
    }

    public void forResult(int requestCode) {
        selector.activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reuses PictureSelectorActivity, which the EXTRA_PREVIEW_POSITION extra turns into a
     * view-only pager and which keeps any theme set earlier; PictureSelector v2 starts its
     * separate external preview activity here.
     */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        intent.putExtra(PictureSelectorActivity.EXTRA_PREVIEW_POSITION, position);
        intent.putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(medias));
        selector.activity.startActivity(intent);
    }
}
