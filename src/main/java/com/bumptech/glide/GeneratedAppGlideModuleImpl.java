/*
 * Every call forwards to one BribeZaGlideModule created in the constructor, and the constructor's
 * Context is unused. No library module is excluded, and manifest parsing follows the app module's
 * answer.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bribeza.AppRequestManager;
import com.bribeza.BribeZaGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of what Glide's annotation processor generates for the app's module:
 * Glide finds this class by name, runs BribeZaGlideModule and makes its request managers
 * AppRequestManager.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final BribeZaGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new BribeZaGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means every library module found is kept; a class listed here would be
        // skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference makes Glide build each RequestManager as an AppRequestManager
        // from the same four arguments its factory receives.
        return AppRequestManager::new;
    }
}
