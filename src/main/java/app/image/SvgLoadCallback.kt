package app.image

import android.graphics.drawable.PictureDrawable

/**
 * Told how an SVG load into an ImageView ended: an error code, or the drawable with its size.
 */
interface SvgLoadCallback {
    fun onError(code: Int)

    fun onLoaded(drawable: PictureDrawable, width: Int, height: Int)
}
