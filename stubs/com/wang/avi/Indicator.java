// Replacement for AVLoadingIndicatorView's com.wang.avi.Indicator (library not served on Maven Central):
// a drawable loading animation with a colour, started and stopped by its view.
package com.wang.avi;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class Indicator extends Drawable implements Animatable {
    private int color = 0xFFFFFFFF;
    private int alpha = 255;
    private boolean running;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void start() {
        // Only a flag is set, unlike the library's Indicator, which starts its value animators
        // here; nothing animates unless a subclass redraws itself.
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
