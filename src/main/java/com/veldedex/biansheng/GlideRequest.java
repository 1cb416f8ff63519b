package com.veldedex.biansheng;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * A RequestBuilder whose option methods are on the request itself and return it, so a load can be set up in
 * one chain: {@code GlideApp.with(ctx).load(url).diskCacheStrategy(NONE).centerCrop().override(w, h).into(view)}.
 * Built by GlideRequests.as.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Each option goes into this request's own copy of the options (getMutableOptions copies the manager's
    // defaults on first change), so other requests of the same manager are not affected.

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        requestOptions = getMutableOptions().diskCacheStrategy(strategy);
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        requestOptions = getMutableOptions().centerCrop();
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> override(int width, int height) {
        requestOptions = getMutableOptions().override(width, height);
        return this;
    }
}
