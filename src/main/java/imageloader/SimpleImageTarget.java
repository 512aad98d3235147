/*
 * The single abstract method is the only callback, so success and failure both arrive through
 * onResourceReady.
 */
package imageloader;

import android.graphics.drawable.Drawable;

/**
 * Gets a loaded image with its size. A failed load hands over null and 0 x 0.
 */
public abstract class SimpleImageTarget {
    public abstract void onResourceReady(Drawable resource, int width, int height);
}
