/*
 * Listener that receives a status code and a sized drawable result; ImageLoader's SVG load sends
 * status 1 first.
 */
package app.image

import android.graphics.drawable.Drawable

/**
 * Progress of an image load into a view: onStatus(1) when it starts, onStatus(-1000) when it
 * fails; onResult with the drawable and its size once it has loaded.
 */
interface SvgLoadCallback {
    fun onStatus(code: Int)
    fun onResult(drawable: Drawable?, width: Int, height: Int)
}
