/*
 * Shows a full-screen pager of local image files, opened at a chosen image, in one of two modes.
 * Each constructor fills paths and sets currentIndex to the first path equal to the given current
 * one. bindView builds the pager, whose instantiateItem reads selectable, listener and
 * selectedList each time a page is made, so setSelectable and setListener apply to pages built
 * after they are called. In selectable mode each page gets a checkbox that reports toggles to the
 * SelectionListener and reads index labels back from selectedList, while confirm shows the count.
 * Otherwise each page loads the file over a cached thumbnail and offers a download button wired
 * through ImageLoadTarget.
 */
package app.preview

import adapters.AppDialog
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.download.HashUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.SelectPhotoVO
import com.bribeza.ui.viewHolder.ImageViewHolder
import com.bribeza.utils.ImageCompressUtils
import com.bribeza.utils.ImageSaver
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder
import java.io.File
import listener.ImageLoadListener
import com.bumptech.glide.request.target.Target

/**
 * 媒体预览对话框
 */
@SuppressLint("SetTextI18n")
class ImagePreviewDialog : BaseDialog {

    /**
     * Chooses between selection mode and view/download mode for every page; false unless
     * setSelectable(true) is called.
     */
    private var selectable = false
    private var listener: ImageViewHolder.SelectionListener? = null
    /**
     * Holds the caller's list object from the five-argument constructor, not a copy, so changes
     * made through it show up in checkbox labels and the confirm count.
     */
    private var selectedList: MutableList<SelectPhotoVO> = arrayListOf()
    /**
     * Parallel to paths by position; only the media constructors fill it, and selectable mode
     * indexes it by page position.
     */
    private var imageList: List<ImageMediaVO> = arrayListOf()
    private var title = ""
    private var paths: List<String> = mutableListOf()
    /**
     * Start page, kept up to date by the page-change listener; confirm uses it as the fallback
     * selection.
     */
    private var currentIndex = 0

    /**
     * Keeps data as paths and starts at the first equal entry, e.g. data [a, b, b] with current b
     * gives currentIndex 1; a current not in data leaves 0.
     */
    constructor(
        activity: BaseActivity, data: List<String>, current: String
    ) : super(activity) {
        paths = data
        val size = data.size
        for (i in 0 until size) {
            if (paths[i] == current) {
                currentIndex = i
                break
            }
        }
    }


    /**
     * Derives paths from each item's path in order, so paths and imageList share positions, then
     * finds the start index as the first constructor does.
     */
    constructor(
        activity: BaseActivity, current: String, ms: List<ImageMediaVO>
    ) : super(activity) {
        val list = arrayListOf<String>()
        ms.forEach {
            list.add(it.path)
        }
        paths = list
        val size = paths.size
        for (i in 0 until size) {
            if (paths[i] == current) {
                currentIndex = i
                break
            }
        }
        imageList = ms
    }

    /**
     * Delegates with current.path, so the start page is the first item whose path matches, which
     * may be an earlier item with the same path.
     */
    constructor(
        activity: BaseActivity,
        ms: List<ImageMediaVO>,
        current: ImageMediaVO,
        selectedList: MutableList<SelectPhotoVO>,
        name: String
    ) : this(activity, current.path, ms) {
        this.title = name
        this.selectedList = selectedList
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.custom4dialog, null)
    }

    override fun bindView(layout: View, dialog: AppDialog) {
        val confirm = layout.findViewById<MyTextView>(R.id.confirm)
        confirm.setSolid(ResourceUtils.loadColor(R.color.blue))
        confirm.text = title
        // Width and height of -1 mean match-parent, so the layout fills the dialog.
        dialog.addContentView(layout, ViewGroup.LayoutParams(-1, -1))
        val views = ArrayList<View>()
        // Creates at most four page views, which pages reuse by position modulo 4; e.g. six paths
        // give four views and page 5 uses views[1].
        for (i in 1..(if (paths.size >= 4) 4 else paths.size)) {
            views.add(LayoutInflater.from(context).inflate(R.layout.item_preview, null))
        }
        val viewPager = layout.findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Removes the same recycled view that instantiateItem added for this position.
                container.removeView(views[position % 4])
            }

            override fun getCount(): Int {
                return paths.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = views[position % 4]
                container.addView(view)
                val path = paths[position]
                val iv = view.findViewById<ImageView>(R.id.imageView)
                val dismiss = view.findViewById<OperationHolder>(R.id.close)

                val checkBox = view.findViewById<MyTextView>(R.id.checkbox)
                if (selectable) {
                    Glide.with(context)
                        .load(File(path))
                        .into(iv)
                    checkBox.visibility = View.VISIBLE
                    // Local copy of the item's selected flag, flipped by the click handler so
                    // later taps toggle without re-reading imageList; anything but true counts as
                    // unselected.
                    var hasSelect = imageList[position].isSelected
                    if (hasSelect == true) {
                        // The label comes from the matching SelectPhotoVO's index; if no entry has
                        // this path, the recycled checkbox keeps what it showed before.
                        for (select in selectedList) {
                            if (select.imageMediaVO.path == path) {
                                checkBox.setDrawable(R.drawable.icon_selected)
                                checkBox.text = select.index.toString()
                                break
                            }
                        }
                    } else {
                        checkBox.setDrawable(R.drawable.pick)
                        checkBox.text = ""
                    }
                    checkBox.setOnClickListener {
                        if (hasSelect == true) {
                            hasSelect = false
                            listener?.onCheckChanged(false, imageList[position])
                            checkBox.setDrawable(R.drawable.pick)
                            checkBox.text = ""
                        } else {
                            hasSelect = true
                            // The selected icon and number appear only when the listener returns
                            // true and selectedList then holds an entry with this path.
                            if (listener?.onCheckChanged(true, imageList[position]) == true) {
                                for (select in selectedList) {
                                    if (select.imageMediaVO.path == path) {
                                        checkBox.setDrawable(R.drawable.icon_selected)
                                        checkBox.text = select.index.toString()
                                        break
                                    }
                                }
                            }
                        }
                        // Shows the count in brackets, e.g. title Send with two entries gives
                        // Send(2), and the bare title when the list is empty.
                        if (selectedList.size == 0) {
                            confirm.text = title
                        } else {
                            confirm.text = title + "(${selectedList.size})"
                        }
                    }

                    if (selectedList.size == 0) {
                        confirm.text = title
                    } else {
                        confirm.text = title + "(${selectedList.size})"
                    }
                    confirm.visibility = View.VISIBLE
                    // Closes the dialog first; if nothing was picked it adds the currently shown
                    // image with currentIndex as its index, then calls onClear.
                    confirm.setOnClickListener {
                        dialog.dismiss()
                        if (selectedList.isEmpty()) {
                            selectedList.add(
                                SelectPhotoVO(
                                    imageList[currentIndex],
                                    currentIndex
                                )
                            )
                        }
                        listener?.onClear()
                    }
                } else {
                    val downloadView = view.findViewById<MyTextView>(R.id.download)
                    downloadView.visibility = View.VISIBLE
                    // Cache file under the image folder of the compress cache dir, named by
                    // HashUtils.hash of the path and its hash code, loaded as the thumbnail.
                    val filePath =
                        ImageCompressUtils.getCacheDir().path + File.separator + "image" + File.separator + HashUtils.hash(
                            path, path.hashCode().toString()
                        )
                    // Both the thumbnail and full requests attach an ImageLoadTarget, so the
                    // download button saves whichever drawable became ready last.
                    Glide.with(context)
                        .load(File(path))
                        .thumbnail(
                            Glide.with(context)
                                .load(File(filePath))
                                .listener(ImageLoadTarget(context, downloadView))
                        )
                        .listener(ImageLoadTarget(context, downloadView))
                        .into(iv)
                    confirm.visibility = View.GONE
                    checkBox.visibility = View.GONE
                }
                dismiss.setOnClickListener(View.OnClickListener { dialog.dismiss() })
                return view
            }

            override fun isViewFromObject(
                view: View,
                any: Any
            ): Boolean {
                // Pages are keyed by their views, because instantiateItem returns the view itself.
                return view == any
            }
        }
        // Jumps to the start page without animation.
        viewPager.setCurrentItem(currentIndex, false)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Updates currentIndex only once scrolling rests exactly on a page, so confirm
                // sees the page the user stopped on.
                if (positionOffset == 0f && positionOffsetPixels == 0 && position != currentIndex) {
                    currentIndex = position
                }
            }
        })

    }

    /**
     * Returns this so it can be chained after construction.
     */
    fun setSelectable(selectable: Boolean): ImagePreviewDialog {
        this.selectable = selectable
        return this
    }

    fun setListener(listener: ImageViewHolder.SelectionListener?): ImagePreviewDialog {
        this.listener = listener
        return this
    }

    /**
     * Glide request listener that enables gallery saving once an image is ready.
     */
    class ImageLoadTarget(
        private val context: Context,
        private val download: MyTextView
    ) : ImageLoadListener() {

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Replaces any earlier click handler on the button; the tap asserts resource is
            // non-null before saving.
            download.setOnClickListener {
                ImageSaver.saveImageToGallery(resource!!, context)
            }
            // Leaves the return value to ImageLoadListener, which decides whether Glide still sets
            // the resource on its target.
            return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
        }
    }
}
