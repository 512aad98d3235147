/*
 * Open so that a subclass can override a single callback to observe loads while Glide keeps its
 * default handling.
 */
package listener

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * A Glide request listener that only watches: both answers return false, so Glide still puts
 * the image (or the error drawable) into the target.
 */
open class ImageLoadListener : RequestListener<Drawable> {
    /**
     * An override that returns true tells Glide the failure was handled, so Glide then leaves the
     * target unchanged.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
}
