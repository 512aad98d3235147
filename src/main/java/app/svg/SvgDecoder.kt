package app.svg

import com.bumptech.glide.load.Options
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import java.io.IOException
import java.io.InputStream

/**
 * Decodes every InputStream into an SVG; handles() returns true unconditionally, so this decoder
 * never declines a stream.
 */
class SvgDecoder : ResourceDecoder<InputStream, SVG> {
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> {
        try {
            val svg = SVG.getFromInputStream(source)
            // Apply the requested size to the document, unless it is the original-size sentinel
            if (width > 0) svg.setDocumentWidth(width.toFloat())
            // Width and height are applied unscaled, so width 100 and height 100 pass 100.0 and
            // 100.0.
            if (height > 0) svg.setDocumentHeight(height.toFloat())

            return SimpleResource(svg)
        } catch (ex: SVGParseException) {
           throw IOException("Cannot load SVG from stream", ex)
        }
    }

    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }
}
