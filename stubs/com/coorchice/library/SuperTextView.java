// Replacement for CoorChice's SuperTextView (com.coorchice.library, not served on Maven Central):
// a TextView with rounded corners, a solid fill, a stroke and one state drawable, with the members the app calls.
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SuperTextView extends TextView {

    /** Where the state drawable sits. */
    public enum DrawableMode { LEFT, TOP, RIGHT, BOTTOM, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, FILL, CENTER }

    /** Draws over the view and may take its touches. */
    public static abstract class Adjuster {
        public abstract void adjust(SuperTextView v, Canvas canvas);

        public boolean onTouch(SuperTextView v, MotionEvent event) {
            return false;
        }
    }

    private float corner;
    private boolean leftTopCorner = true, rightTopCorner = true, leftBottomCorner = true, rightBottomCorner = true;
    private int solid;
    private float strokeWidth;
    private int strokeColor;
    private Drawable drawable;
    private int drawableWidth;
    private int drawableHeight;
    private float drawablePaddingLeft;
    private float drawablePaddingTop;
    private float drawableRotate;
    private Integer drawableTint;
    private boolean drawableAsBackground;
    private boolean showState;
    private DrawableMode stateDrawableMode = DrawableMode.LEFT;
    private boolean autoAdjust;
    private boolean animating;
    private Adjuster adjuster;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getCorner() {
        return corner;
    }

    /**
     * Setters here return nothing, whereas the library's setters return the view so that calls can
     * be chained.
     */
    public void setCorner(float corner) {
        this.corner = corner;
        invalidate();
    }

    /** The radii of the four corners, as Path.addRoundRect takes them. */
    public float[] getCorners() {
        float lt = leftTopCorner ? corner : 0, rt = rightTopCorner ? corner : 0;
        float rb = rightBottomCorner ? corner : 0, lb = leftBottomCorner ? corner : 0;
        return new float[]{lt, lt, rt, rt, rb, rb, lb, lb};
    }

    public void setLeftTopCornerEnable(boolean enable) {
        leftTopCorner = enable;
        invalidate();
    }

    public void setRightTopCornerEnable(boolean enable) {
        rightTopCorner = enable;
        invalidate();
    }

    public void setLeftBottomCornerEnable(boolean enable) {
        leftBottomCorner = enable;
        invalidate();
    }

    public void setRightBottomCornerEnable(boolean enable) {
        rightBottomCorner = enable;
        invalidate();
    }

    public int getSolid() {
        return solid;
    }

    public void setSolid(int color) {
        solid = color;
        invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        setStrokeWidth((float) width);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        showState = drawable != null;
        invalidate();
    }

    public void setDrawable(int resId) {
        setDrawable(getContext().getResources().getDrawable(resId, getContext().getTheme()));
    }

    public int getDrawableWidth() {
        return drawableWidth;
    }

    public void setDrawableWidth(int width) {
        drawableWidth = width;
        invalidate();
    }

    public void setDrawableWidth(float width) {
        setDrawableWidth((int) width);
    }

    public int getDrawableHeight() {
        return drawableHeight;
    }

    public void setDrawableHeight(int height) {
        drawableHeight = height;
        invalidate();
    }

    public void setDrawableHeight(float height) {
        setDrawableHeight((int) height);
    }

    public void setDrawablePaddingLeft(float padding) {
        drawablePaddingLeft = padding;
        invalidate();
    }

    public void setDrawablePaddingLeft(int padding) {
        setDrawablePaddingLeft((float) padding);
    }

    public void setDrawablePaddingTop(float padding) {
        drawablePaddingTop = padding;
        invalidate();
    }

    public void setDrawablePaddingTop(int padding) {
        setDrawablePaddingTop((float) padding);
    }

    public void setDrawableRotate(float rotate) {
        drawableRotate = rotate;
        invalidate();
    }

    public void setDrawableTint(int color) {
        drawableTint = color;
        invalidate();
    }

    public void setDrawableAsBackground(boolean asBackground) {
        drawableAsBackground = asBackground;
        invalidate();
    }

    public boolean isShowState() {
        return showState;
    }

    public void setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
    }

    public void setStateDrawableMode(DrawableMode mode) {
        stateDrawableMode = mode;
        invalidate();
    }

    public void setAdjuster(Adjuster adjuster) {
        this.adjuster = adjuster;
        invalidate();
    }

    public void setAutoAdjust(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }

    public void startAnim() {
        animating = true;
        postInvalidateOnAnimation();
    }

    public void stopAnim() {
        animating = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adjuster != null && adjuster.onTouch(this, event)) {
            super.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        path.reset();
        path.addRoundRect(rect, getCorners(), Path.Direction.CW);
        if (solid != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(solid);
            canvas.drawPath(path, paint);
        }
        if (strokeWidth > 0 && strokeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
        if (showState && drawable != null) {
            drawState(canvas);
        }
        super.onDraw(canvas);
        // Here the adjuster always draws after the text; the library's Adjuster can be set to draw
        // before the state drawable or before the text instead.
        if (adjuster != null && (autoAdjust || animating)) {
            adjuster.adjust(this, canvas);
            if (animating) postInvalidateOnAnimation();
        }
    }

    private void drawState(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int dw = drawableWidth > 0 ? drawableWidth : (drawableAsBackground ? w : drawable.getIntrinsicWidth());
        int dh = drawableHeight > 0 ? drawableHeight : (drawableAsBackground ? h : drawable.getIntrinsicHeight());
        if (dw <= 0) dw = w;
        if (dh <= 0) dh = h;
        Rect bounds = new Rect();
        if (drawableAsBackground || stateDrawableMode == DrawableMode.FILL) {
            bounds.set(0, 0, w, h);
        } else {
            int left, top;
            switch (stateDrawableMode) {
                case TOP: left = (w - dw) / 2; top = 0; break;
                case RIGHT: left = w - dw; top = (h - dh) / 2; break;
                case BOTTOM: left = (w - dw) / 2; top = h - dh; break;
                case CENTER: left = (w - dw) / 2; top = (h - dh) / 2; break;
                case LEFT_TOP: left = 0; top = 0; break;
                case RIGHT_TOP: left = w - dw; top = 0; break;
                case LEFT_BOTTOM: left = 0; top = h - dh; break;
                case RIGHT_BOTTOM: left = w - dw; top = h - dh; break;
                default: left = 0; top = (h - dh) / 2; break;
            }
            left += (int) drawablePaddingLeft;
            top += (int) drawablePaddingTop;
            bounds.set(left, top, left + dw, top + dh);
        }
        Drawable d = drawable.mutate();
        d.setBounds(bounds);
        if (drawableTint != null) d.setColorFilter(drawableTint, PorterDuff.Mode.SRC_IN);
        int save = canvas.save();
        if (drawableRotate != 0) canvas.rotate(drawableRotate, bounds.exactCenterX(), bounds.exactCenterY());
        d.draw(canvas);
        canvas.restoreToCount(save);
    }
}
