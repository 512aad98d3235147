package com.bribeza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import manager.Lifecycle;
import manager.RequestManagerTreeNode;

/**
 * Makes the request builders and default options it creates the app's subclasses, which the casts
 * in those classes rely on.
 */
public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void x(RequestOptions toSet) {
        // Options are always stored as AppRequestOptions. Any other instance is copied into a
        // fresh one, so the stored options stay the subclass.
        if (toSet instanceof AppRequestOptions) {
            super.x(toSet);
        } else {
            super.x(new AppRequestOptions().a(toSet));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> c(Class<ResourceType> resourceClass) {
        // Every builder is an AppRequestBuilder. The casts in the methods below hold only while
        // the superclass builds through this method.
        return new AppRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public AppRequestBuilder<Bitmap> d() {
        return (AppRequestBuilder<Bitmap>) super.d();
    }

    @Override
    public AppRequestBuilder<Drawable> m() {
        return (AppRequestBuilder<Drawable>) super.m();
    }

    @Override
    public AppRequestBuilder<Drawable> r(File file) {
        return (AppRequestBuilder<Drawable>) super.r(file);
    }

    @Override
    public AppRequestBuilder<Drawable> s(String string) {
        return (AppRequestBuilder<Drawable>) super.s(string);
    }
}
