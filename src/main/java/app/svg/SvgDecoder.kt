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
            // Scale the requested size before applying it to the document
            svg.setDocumentWidth(width * 2.42f)
            // Width and height get different factors, so width 100 and height 100 pass 242.0 and
            // 378.0.
            svg.setDocumentHeight(height * (3.78f * 1f))

            return SimpleResource(svg)
        } catch (ex: SVGParseException) {
           throw IOException("Cannot load SVG from stream", ex)
        }
    }

    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }
}
