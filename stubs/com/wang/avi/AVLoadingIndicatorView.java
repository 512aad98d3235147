// Replacement for com.wang.avi.AVLoadingIndicatorView (library not served on Maven Central):
// a view that shows an Indicator drawable and runs it while shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private Indicator indicator;
    private int indicatorColor = 0xFFFFFFFF;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Unlike the library, attrs are passed only to View: XML settings such as indicatorName
        // and indicatorColor are ignored, and there is no default indicator until setIndicator is
        // called.
        super(context, attrs, defStyleAttr);
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicator indicator) {
        if (this.indicator != null) {
            this.indicator.stop();
            this.indicator.setCallback(null);
        }
        this.indicator = indicator;
        if (indicator != null) {
            indicator.setColor(indicatorColor);
            indicator.setCallback(this);
        }
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (indicator != null) indicator.setColor(color);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (indicator != null) indicator.start();
        invalidate();
    }

    public void hide() {
        if (indicator != null) indicator.stop();
        setVisibility(GONE);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            indicator.draw(canvas);
        }
    }
}
