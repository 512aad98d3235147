package app.svg

import android.graphics.Picture
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

class SvgDrawableTranscoder : ResourceTranscoder<x1.c_2, PictureDrawable> {
   override fun transcode(toTranscode: Resource<x1.c_2>, options: Options): Resource<PictureDrawable> {
       val svg = toTranscode.get()
       // Each call wraps a fresh Picture from svg.j() in a new PictureDrawable.
       val picture: Picture = svg.j()
       val drawable = PictureDrawable(picture)
       return SimpleResource(drawable)
   }
}
