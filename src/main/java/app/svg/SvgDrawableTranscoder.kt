/*
 * Lets Glide turn a decoded SVG resource into a PictureDrawable. transcode reads the SVG out of
 * the incoming resource, renders it to a Picture and returns the drawable in a SimpleResource for
 * a view to draw.
 */
package app.svg

import android.graphics.Picture
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.caverock.androidsvg.SVG
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
   override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable> {
       val svg = toTranscode.get()
       // Each call wraps a fresh Picture from svg.renderToPicture() in a new PictureDrawable.
       val picture: Picture = svg.renderToPicture()
       val drawable = PictureDrawable(picture)
       return SimpleResource(drawable)
   }
}
