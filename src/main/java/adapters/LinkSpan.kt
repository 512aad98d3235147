/*
 * A text span that draws in linkColor with an underline and opens url in a browser when tapped.
 */
package adapters

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.bribeza.utils.DeviceUtils

class LinkSpan(private val context: Context, private val url : String, private val linkColor : Int) : ClickableSpan() {
   override fun onClick(widget: View) {
      val target = if(!url.startsWith("http")
         && !url.startsWith("https")) "http://$url"
      else url
      DeviceUtils.openUrlInBrowser(context, target)
   }

   override fun updateDrawState(ds: TextPaint) {
       super.updateDrawState(ds)
       ds.color = linkColor
      ds.isUnderlineText = true
   }

}
