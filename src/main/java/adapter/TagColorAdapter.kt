/*
 * Shows a fixed palette of sixteen named tag colours, each as a swatch and a label, and reports
 * the colour whose label is tapped to the Callback3 given at construction. The palette is built
 * once in init from string resources and hex codes. getItemCount and onBindViewHolder both read it
 * by position, and each bind re-parses the hex code and replaces the label's click listener.
 */
package adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TagColorVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import adapters.Callback3
import app.base.BaseAdapter
import app.base.BaseViewHolder

class TagColorAdapter(activity: BaseActivity, private val listener: Callback3<TagColorVO>) :
    BaseAdapter<TagColorAdapter.TagColorHolder>(activity) {
    private val colors: MutableList<TagColorVO>

    /**
     * Names are loaded when the adapter is constructed, so they follow the resources in effect at
     * that moment; list order is the on-screen order.
     */
    init {
        colors = mutableListOf(
            TagColorVO(ResourceUtils.loadString(R.string.red), "#F88686"),
            TagColorVO(ResourceUtils.loadString(R.string.orange), "#FAA76F"),
            TagColorVO(ResourceUtils.loadString(R.string.green), "#76E18B"),
            TagColorVO(ResourceUtils.loadString(R.string.hale_green), "#55D6B8"),
            TagColorVO(ResourceUtils.loadString(R.string.blue), "#76BCF1"),
            TagColorVO(ResourceUtils.loadString(R.string.deep_blue), "#4578F6"),
            TagColorVO(ResourceUtils.loadString(R.string.hale_purple), "#9D87EF"),
            TagColorVO(ResourceUtils.loadString(R.string.deep_purple), "#C279DC"),
            TagColorVO(ResourceUtils.loadString(R.string.pink_purple), "#E781A1"),
            TagColorVO(ResourceUtils.loadString(R.string.dark_blue), "#6888FE"),
            TagColorVO(ResourceUtils.loadString(R.string.brown), "#D1BF83"),
            TagColorVO(ResourceUtils.loadString(R.string.black), "#545454"),
            TagColorVO(ResourceUtils.loadString(R.string.black_red), "#F9705B"),
            TagColorVO(ResourceUtils.loadString(R.string.yellow_green), "#A2DF46"),
            TagColorVO(ResourceUtils.loadString(R.string.purple), "#8632C2"),
            TagColorVO(ResourceUtils.loadString(R.string.pink), "#FF90E9")
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagColorHolder {
        // Inflated with a null parent, so layout parameters declared on the item's root view are
        // not built from the RecyclerView at inflate time.
        val view = LayoutInflater.from(activity).inflate(R.layout.item_tag_color_view, null)
        return TagColorHolder(activity, view)
    }

    override fun onBindViewHolder(holder: TagColorHolder, position: Int) {
        holder.bind(colors[position], listener)
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    inner class TagColorHolder(activity: BaseActivity, itemView: View) :
        BaseViewHolder(activity, itemView) {
        fun bind(colorVO: TagColorVO, listener: Callback3<TagColorVO>) {
            (rootView.findViewById<View>(R.id.colorName) as MyTextView).text =
                colorVO.name
            // Color.parseColor accepts the #RRGGBB codes above, e.g. #F88686 becomes an opaque
            // colour; a code it rejects throws, and the swatch falls back to R.color.yellow.
            try {
                (rootView.findViewById<View>(R.id.tagColor) as SuperTextView).setSolid(
                    Color.parseColor(
                        colorVO.color
                    )
                )
            } catch (e: Exception) {
                (rootView.findViewById<View>(R.id.tagColor) as SuperTextView).setSolid(
                    ResourceUtils.loadColor(R.color.yellow)
                )
            }
            // Only the name label is clickable, and its listener is set again on every bind, so a
            // recycled holder reports the colour it currently shows.
            rootView.findViewById<MyTextView>(R.id.colorName).setOnClickListener { v: View? ->
                listener.onCallback(
                    colorVO
                )
            }
        }
    }
}
