/*
 * Request options subclass whose setters each return AppRequestOptions, so option chains built
 * from it keep this type. Each override calls the same RequestOptions method and casts the result.
 * The class is final and adds no state, and AppRequestManager converts its default options into
 * this type before storing them.
 */
package com.bribeza;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {
    @Override
    public AppRequestOptions clone() {
        // Object cloning keeps the runtime class, so the copy is an AppRequestOptions that can be
        // changed without affecting this instance.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions lock() {
        // After locking, changes to this object are refused unless autoClone was set. With
        // autoClone, each change works on a clone instead.
        return (AppRequestOptions) super.lock();
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions override(int overrideWidth, int overrideHeight) {
        // Width and height are in pixels and replace the target's measured size. For example,
        // override(64, 64) decodes for a 64 by 64 box.
        return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestOptions placeholder(int priority) {
        return (AppRequestOptions) super.placeholder(priority);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean isLenient) {
        return (AppRequestOptions) super.useAnimationPool(isLenient);
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> other) {
        // Copies only the options set on other onto this object. Unset ones keep their current
        // value, so a later apply call wins on a conflict.
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public AppRequestOptions autoClone() {
        // With auto-clone on, a setter called on a locked instance returns a changed copy instead
        // of failing. The cast still holds because that copy comes from clone.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }
}
