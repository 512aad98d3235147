/*
 * Builds the three welcome pages for a ViewPager from one layout, each with its own title string
 * and image.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils

class WelcomePagerAdapter(
    private val activity: BaseActivity,
) : PagerAdapter() {
    /**
     * Must match the 0 to 2 cases in instantiateItem, which throws for any other position.
     */
    val pageCount = 3

    override fun getCount() = pageCount

    /**
     * page is the view that instantiateItem returned for this position.
     */
    override fun destroyItem(container: ViewGroup, position: Int, page: Any) =
        container.removeView(page as View?)

    /**
     * The page key is the inflated view itself, so a view belongs to a page only when it is that
     * same object.
     */
    override fun isViewFromObject(view: View, page: Any) = view == page

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without attaching, so that it is added exactly once below; the pager gets the
        // same view back as the key for destroyItem.
        val rootView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_welcome_item_view, container, false)
        when (position) {
            0 -> {
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.welcome_title_1)
                rootView.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.kuaibosao_img_qidong1)
            }
            1 -> {
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.welcome_title_2)
                rootView.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.kuaibosao_img_qidong2)
            }
            2 -> {
                rootView.findViewById<TextView>(R.id.title).text = ResourceUtils.loadString(R.string.welcome_title_3)
                rootView.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.kuaibosao_img_qidong3)
            }
            else -> throw IllegalArgumentException("no found $position !")
        }
        container.addView(rootView)
        return rootView
    }
}
