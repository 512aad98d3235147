package app.svg

import android.graphics.drawable.PictureDrawable
import android.widget.ImageView
import app.image.SvgLoadCallback
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

open class SvgLayerListener(private val callback : SvgLoadCallback) : RequestListener<PictureDrawable> {
   /**
    * Both callbacks cast target to ImageViewTarget with an ImageView view, and any other target
    * fails the cast.
    */
   override fun onLoadFailed(
       e: GlideException?,
       model: Any?,
       target: Target<PictureDrawable>?,
       isFirstResource: Boolean
   ): Boolean {
       ((target as ImageViewTarget<*>).view as ImageView).setLayerType(ImageView.LAYER_TYPE_NONE, null)
       // The layer is reset before reporting -1000, and returning false lets Glide still update
       // the target.
       callback.onStatus(-1000)
       return false
   }

   override fun onResourceReady(
       resource: PictureDrawable,
       model: Any?,
       target: Target<PictureDrawable>?,
       dataSource: DataSource?,
       isFirstResource: Boolean
   ): Boolean {
       ((target as ImageViewTarget<*>).view as ImageView).setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null)
       // A picture drawable draws only on a software layer. Passes the drawable's intrinsic size
       // as reported.
       callback.onResult(resource, resource.intrinsicWidth, resource.intrinsicHeight)
       return false
   }
}
