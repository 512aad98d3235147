package com.bribeza;

import android.content.Context;
import android.graphics.Bitmap;

import load.Key;
import load.Option;
import load.Transformation;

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
 * Overrides narrow return types so chained calls stay AppRequestBuilder. The casts use the raw
 * type, so the type argument is not checked at runtime. A superclass method that returned a plain
 * RequestBuilder would make the cast throw ClassCastException. A chaining method not overridden
 * here drops the chain back to the base type.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private: instances come from AppRequestManager, which builds every request through
     * this constructor.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder) super.n0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Relies on the superclass clone keeping the runtime class.
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> f() {
        return (AppRequestBuilder) super.f();
    }

    @Override
    public AppRequestBuilder<TranscodeType> t0(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder) super.t0(thumbnailRequest);
    }

    @Override
    public AppRequestBuilder<TranscodeType> B0(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder) super.B0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> C0(File file) {
        return (AppRequestBuilder) super.C0(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> D0(Object model) {
        return (AppRequestBuilder) super.D0(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> E0(String url) {
        return (AppRequestBuilder) super.E0(url);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(BaseRequestOptions<?> other) {
        return (AppRequestBuilder) super.a(other);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d(Class<?> resourceClass) {
        return (AppRequestBuilder) super.d(resourceClass);
    }

    /**
     * This is a separate method, not an override. Calling H0 directly returns the base type, and
     * chaining on the subclass ends there.
     */
    public AppRequestBuilder<TranscodeType> setTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder) super.H0(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder) super.e(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder) super.g(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder) super.L();
    }

    @Override
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder) super.M();
    }

    @Override
    public AppRequestBuilder<TranscodeType> N() {
        return (AppRequestBuilder) super.N();
    }

    @Override
    public AppRequestBuilder<TranscodeType> R(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder) super.R(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Y(int priority) {
        return (AppRequestBuilder) super.Y(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z(Priority priority) {
        return (AppRequestBuilder) super.Z(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> d0(Option<Y> option, Y value) {
        return (AppRequestBuilder) super.d0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(Key key) {
        return (AppRequestBuilder) super.e0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0(float sizeMultiplier) {
        return (AppRequestBuilder) super.f0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g0(boolean skipMemoryCache) {
        return (AppRequestBuilder) super.g0(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h0(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder) super.h0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(boolean isLenient) {
        return (AppRequestBuilder) super.m0(isLenient);
    }
}
