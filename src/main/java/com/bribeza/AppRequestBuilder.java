/*
 * Glide request builder whose chaining methods each return AppRequestBuilder instead of the base
 * RequestBuilder, so a call chain keeps this type from load through options to the target. Every
 * override calls the same RequestBuilder method and casts the result, and no option logic lives
 * here. Instances come from AppRequestManager.as, which the typed entry points of that manager
 * pass through.
 */
package com.bribeza;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * The raw casts below are unchecked. They hold because each base method returns this builder or a
 * copy made by clone, and cloning keeps the runtime class.
 */
@SuppressWarnings("unchecked")
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so it is created inside com.bribeza, as AppRequestManager.as does. The
     * Glide instance, owning manager and context go straight to the base builder.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Unlike listener, this adds to the listeners already set instead of replacing them.
        return (AppRequestBuilder) super.addListener(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Object cloning keeps the runtime class, so the copy is an AppRequestBuilder and can be
        // changed without touching this one.
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder) super.dontAnimate();
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        // The thumbnail builder may be a plain RequestBuilder; only the returned main builder is
        // narrowed.
        return (AppRequestBuilder) super.thumbnail(thumbnailRequest);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder) super.listener(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(File file) {
        return (AppRequestBuilder) super.load(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String url) {
        return (AppRequestBuilder) super.load(url);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> other) {
        // Merges the given options into this builder. Options left unset in other keep their
        // current values here.
        return (AppRequestBuilder) super.apply(other);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder) super.decode(resourceClass);
    }

    /**
     * This is a separate method, not an override. Calling transition directly returns the base type, and
     * chaining on the subclass ends there.
     */
    public AppRequestBuilder<TranscodeType> setTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder) super.transition(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    /**
     * Sizes are in pixels and replace the target's measured size. For example, override(100, 200)
     * decodes for a 100 by 200 box, whatever size the view has.
     */
    @Override
    public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int priority) {
        return (AppRequestBuilder) super.placeholder(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size before decoding. For example, 0.5 on a 200 by 100 target loads
        // for 100 by 50, and Glide rejects values outside 0 to 1.
        return (AppRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isLenient) {
        return (AppRequestBuilder) super.useAnimationPool(isLenient);
    }
}
