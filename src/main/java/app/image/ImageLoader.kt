/*
 * Builds Glide requests on the context given at construction, either drawing straight into an
 * ImageView or handing the decoded drawable to a callback target.
 */
package app.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.widget.ImageView
import app.svg.SvgLayerListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import imageloader.SimpleImageTarget

/** Loads images (paths or URLs) with Glide, for views and for callers that want the drawable. */
class ImageLoader(private val context: Context) {

    /** Hands the loaded drawable and its size to [target]; a failure hands over null. */
    fun load(url: String?, target: SimpleImageTarget) {
        // CustomTarget() requests the original size, so the drawable is not scaled to fit any
        // view.
        Glide.with(context).load(url).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // Intrinsic sizes can be -1 for drawables that have none, such as a plain colour.
                target.onResourceReady(resource, resource.intrinsicWidth, resource.intrinsicHeight)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // A failure and a null url both land here, so target must accept null with a size
                // of 0 by 0.
                target.onResourceReady(null, 0, 0)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /** Loads an SVG image (the captcha) into [imageView], reporting the start, failure and result. */
    fun load(url: String?, imageView: ImageView, callback: SvgLoadCallback) {
        // Sent before the request is even queued.
        callback.onStatus(1)
        Glide.with(context).`as`(PictureDrawable::class.java).load(url)
            .listener(SvgLayerListener(callback))
            .into(imageView)
    }

    /** Shows [url] in [imageView], with [placeholderRes] until it loads and if it fails. */
    fun load(url: String?, placeholderRes: Int, imageView: ImageView) {
        // The same resource is used while loading and on error, so a failed image looks like one
        // that is still loading.
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView)
    }

    /** Shows a local image file in [imageView]. */
    fun display(path: String?, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
