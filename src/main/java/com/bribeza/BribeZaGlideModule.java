package com.bribeza;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import glidemodule.AppGlideModule;

import model.GlideUrl;

import network.HttpInterceptor;
import network.OkHttpLoaderFactory;

import app.svg.SvgDecoder;
import app.svg.SvgDrawableTranscoder;

import vector.Svg;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 自定义 glideModel
 */
public class BribeZaGlideModule extends AppGlideModule {
    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        // SVG support is a two-step chain: an InputStream is decoded to Svg, then transcoded to
        // PictureDrawable.
        registry.q(Svg.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .c(InputStream.class, Svg.class, new SvgDecoder());

        Class<GlideUrl> modelClass = GlideUrl.class;
        Class<InputStream> streamClass = InputStream.class;
        // This client, built with HttpInterceptor, is used only for GlideUrl image loads, not
        // shared with other network code.
        OkHttpClient client = new OkHttpClient.Builder()
                .a(new HttpInterceptor())
                .b();
        // GlideUrl models fetch their InputStream through the client above.
        registry.r(modelClass, streamClass, new OkHttpLoaderFactory(client));
    }
}
