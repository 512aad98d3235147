/*
 * Glide configuration that adds SVG decoding and sends network image loads through an OkHttp
 * client carrying the app's HttpInterceptor.
 */
package com.bribeza;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.load.model.GlideUrl;

import network.HttpInterceptor;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import app.svg.SvgDecoder;
import app.svg.SvgDrawableTranscoder;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 自定义 glideModel
 */
public class BribeZaGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest, so modules declared there are
        // not loaded.
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // SVG images take two steps: an InputStream is decoded to SVG, then transcoded to a
        // PictureDrawable for display.
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());

        Class<GlideUrl> modelClass = GlideUrl.class;
        Class<InputStream> streamClass = InputStream.class;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor())
                .build();
        // replace drops the existing GlideUrl stream loaders, so URL stream loads use this client
        // and pass through its interceptor.
        registry.replace(modelClass, streamClass, new OkHttpUrlLoader.Factory(client));
    }
}
