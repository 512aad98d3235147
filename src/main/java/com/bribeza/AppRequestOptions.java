package com.bribeza;

import android.graphics.Bitmap;

import load.Key;
import load.Option;
import load.Transformation;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override only narrows the return type, so chained calls keep AppRequestOptions. A chaining
 * method of the superclass that is not overridden here returns the base type, and the chain loses
 * the subclass. Each cast holds only while the superclass returns this object or one of the same
 * runtime class; otherwise it throws ClassCastException.
 */
public final class AppRequestOptions extends RequestOptions {
    @Override
    public AppRequestOptions clone() {
        // The cast relies on the superclass clone keeping the runtime class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions K() {
        return (AppRequestOptions) super.K();
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    public AppRequestOptions R(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.R(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestOptions Y(int priority) {
        return (AppRequestOptions) super.Y(priority);
    }

    @Override
    public AppRequestOptions Z(Priority priority) {
        return (AppRequestOptions) super.Z(priority);
    }

    @Override
    public <Y> AppRequestOptions d0(Option<Y> option, Y value) {
        return (AppRequestOptions) super.d0(option, value);
    }

    @Override
    public AppRequestOptions e0(Key key) {
        return (AppRequestOptions) super.e0(key);
    }

    @Override
    public AppRequestOptions f0(float sizeMultiplier) {
        return (AppRequestOptions) super.f0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions g0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.g0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions h0(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.h0(transformation);
    }

    @Override
    public AppRequestOptions m0(boolean isLenient) {
        return (AppRequestOptions) super.m0(isLenient);
    }

    @Override
    public AppRequestOptions a(BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions d(Class<?> resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    public AppRequestOptions e(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.e(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions g(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.g(downsampleStrategy);
    }
}
