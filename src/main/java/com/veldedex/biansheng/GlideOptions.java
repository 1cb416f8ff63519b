package com.veldedex.biansheng;

import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores (see GlideRequests.setRequestOptions). Written by hand, like GlideApp
 * and GlideRequest: no Glide annotation processor runs in this build.
 */
public final class GlideOptions extends RequestOptions {

    /**
     * Copies the given options into this one. RequestOptions.apply returns this same object (or, for
     * auto-cloning options, a clone of it), so the result is still a GlideOptions.
     */
    @NonNull
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        return (GlideOptions) super.apply(other);
    }
}
