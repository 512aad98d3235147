/*
 * Shows images in a four-column grid with a switchable album list and returns the images the user
 * selected. The caller's "button_name" extra becomes the send button's label. onBundleReceived
 * builds the ImageAdapter that initViews then attaches, so the bundle must be delivered first.
 * ImagePickerPresenter does the loading and calls back through showImages, showFolders and
 * showPictures. Tapping send, or the adapter's add action, sets confirmOnBack. onBackPressed then
 * returns the selection under "photos" with result code 263; a plain back press returns nothing
 * from this class.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.ImageFolderVO
import com.bribeza.bean.ImageMediaVO
import com.bribeza.mvpframework.presenter.ImagePickerPresenter
import com.bribeza.ui.viewHolder.ImageFolderViewHolder
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentGridLayoutManager
import com.bribeza.widget.WrapContentLinearLayoutManager

import app.base.BaseFragment
import app.view.PhotoView

import adapter.ImageAdapter
import adapter.ImageFolderAdapter
import adapters.GridSpacingDecoration

class SelectPhotoActivity : BaseMvpActivity<ImagePickerPresenter>(), PhotoView {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(activity: BaseActivity, buttonName: String = ResourceUtils.loadString(R.string.choose)) {
            Intent(activity, SelectPhotoActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putString("button_name", buttonName)
                })
            }.let {
                activity.startForResultCode(it)
            }
        }

        @JvmStatic
        fun startFromFragment(fragment: BaseFragment, buttonName: String) {
            Intent(fragment.context, SelectPhotoActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putString("button_name", buttonName)
                })
            }.let {
                // Here the fragment, not the activity, receives the result, under request code
                // 254.
                fragment.startActivityForResult(it, 254)
            }
        }
    }

    private lateinit var buttonName: String
    /**
     * Set only by the send button; onBackPressed reads it to decide whether to return the
     * selection.
     */
    private var confirmOnBack = false
    override fun getLayoutId(): Int = R.layout.activity_select_photo

    override fun requiresBundle(): Boolean = true

    private val gridLayoutManager = WrapContentGridLayoutManager(this, 4)
    private val albumLayoutManager = WrapContentLinearLayoutManager(this)
    private lateinit var mAdapter: ImageAdapter
    private var albumAdapter: ImageFolderAdapter? = null
    /**
     * Both arrows are loaded once and reused; the title shows the up arrow while the album list is
     * open and the down arrow otherwise.
     */
    private val arrowUpDrawable = ResourceUtils.loadDrawable(R.mipmap.icon_arrow_up)
    val arrowDownDrawable = ResourceUtils.loadDrawable(R.mipmap.icon_arrow_down)

    override fun createPresenter(): ImagePickerPresenter {
        // The activity goes to the presenter twice: as constructor argument and as the attached
        // view that gets the show callbacks.
        return ImagePickerPresenter(this).apply { attachView(this@SelectPhotoActivity) }
    }

    override fun bindBackButton() {
        super.bindBackButton()
        (findViewCached(R.id.send) as MyTextView).setOnClickListener {
            // The flag must be set before onBackPressed runs, since that method reads it.
            confirmOnBack = true
            onBackPressed()
        }
    }

    override fun initViews() {
        super.initViews()
        (findViewCached(R.id.title_text) as MyTextView).apply {
            visibility = View.VISIBLE
            val padding = ResourceUtils.getPixelSize(R.dimen.padding_common)
            // The doubled right padding leaves room for the arrow drawn at the right end.
            setPadding(padding, padding, padding * 2, padding)
            background = ResourceUtils.loadDrawable(R.drawable.selector_item_press_border_bg)

            text = ResourceUtils.loadString(R.string.all_photo)
            gravity = Gravity.CENTER
            setDrawablePaddingLeft(ResourceUtils.getPixelSize(R.dimen.top_back_button_size))
            // Both arrows get the same square bounds, offset by padding; e.g. padding 8 and size
            // 24 give (8, 0, 32, 24), so swapping them does not shift the text.
            arrowUpDrawable.setBounds(padding, 0, padding + ResourceUtils.getPixelSize(R.dimen.top_back_button_size), ResourceUtils.getPixelSize(R.dimen.top_back_button_size))
            arrowDownDrawable.setBounds(padding, 0, padding + ResourceUtils.getPixelSize(R.dimen.top_back_button_size), ResourceUtils.getPixelSize(R.dimen.top_back_button_size))
            setCompoundDrawables(null, null, arrowDownDrawable, null)
            // Toggles the album list: hide it if shown, otherwise load the folders
            setOnClickListener {
                if ((findViewCached(R.id.llAlbum) as LinearLayout).visibility == View.VISIBLE) {
                    (findViewCached(R.id.llAlbum) as LinearLayout).visibility = View.GONE
                    // Closing the list puts the down arrow back.
                    setCompoundDrawables(null, null, arrowDownDrawable, null)
                } else {
                    // loadFolders leads to showFolders, which opens the list only when folders
                    // exist.
                    presenter?.loadFolders()
                }
            }
        }
        getStatusBar()?.text = ResourceUtils.loadString(R.string.photos)
        (findViewCached(R.id.recyclerView) as MyRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = gridLayoutManager
            // The 4 must match the span count given to gridLayoutManager.
            addItemDecoration(GridSpacingDecoration(ResourceUtils.getPixelSize(R.dimen.message_list_default_avatar_width), 4))
            // mAdapter is lateinit and set in onBundleReceived; reading it here needs that call to
            // have run already.
            adapter = mAdapter
        }

        // A folder tap closes the list, shows the folder's name as the title, loads only that
        // folder's pictures and resets the arrow to down.
        albumAdapter = ImageFolderAdapter(this, object : ImageFolderViewHolder.ImageFolderClickListener {
            override fun onClick(vo: ImageFolderVO) {
                (findViewCached(R.id.title_text) as MyTextView).text = vo.name
                (findViewCached(R.id.llAlbum) as LinearLayout).visibility = View.GONE
                presenter?.loadFolderPictures(vo.folderPath)
                (findViewCached(R.id.title_text) as MyTextView).setCompoundDrawables(null, null, arrowDownDrawable, null)
            }
        })
        (findViewCached(R.id.albumRecyclerView) as MyRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = albumLayoutManager
            adapter = albumAdapter
        }
    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        buttonName = bundle.getString("button_name", "")
        (findViewCached(R.id.send) as TextView).text = buttonName
        // The adapter also gets buttonName as its third argument.
        mAdapter = ImageAdapter(this, object : ImageAdapter.SelectListener {
            override fun onAddClick() {
                (findViewCached(R.id.send) as MyTextView).performClick()
            }

            override fun onSelectionChanged(selectedCount: Int) {
                (findViewCached(R.id.send) as TextView).apply {
                    // With nothing selected the label is the bare name; e.g. with 3 selected and
                    // name "Send" it reads "Send(3)".
                    if (selectedCount == 0) {
                        text = buttonName
                    } else {
                        text = "$buttonName($selectedCount)"
                    }
                }
            }
        }, buttonName)
    }

    override fun showImages(result: MutableList<ImageMediaVO>) {
        mAdapter.setImages(result)
    }

    override fun showFolders(it: MutableList<ImageFolderVO>) {
        // An empty folder list leaves the album list hidden with the down arrow, so the next title
        // tap asks the presenter for folders again.
        if (it.size>  0)  {
            albumAdapter?.setFolders(it)
            (findViewCached(R.id.llAlbum) as LinearLayout).visibility = View.VISIBLE
            (findViewCached(R.id.title_text) as MyTextView).setCompoundDrawables(null, null, arrowUpDrawable, null)
        }

    }

    override fun showPictures(allResult: LinkedHashMap<String, ImageFolderVO>) {
        // Asks the presenter for pictures under the "all_photo" key, the same call a folder tap
        // makes with a folder path.
        presenter?.loadFolderPictures("all_photo")
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // Runs on each return from background, so the presenter is asked to request permission and
        // load every time.
        presenter?.requestPermissionAndLoad()
    }

    override fun onBackPressed() {
        if (confirmOnBack) {
            val intent = Intent()
            Bundle().apply {
                // selectedImages is read from the adapter at the moment back is pressed.
                putParcelableArrayList("photos", mAdapter.selectedImages)
            }.let {
                intent.putExtras(it)
            }
            // Code 263 is set only after send.
            setResult(263, intent)
        }
        super.onBackPressed()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks up a view by id and caches it for later lookups
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // Only found views are cached, so a missing id is looked up again on every call.
            view?.let { viewCache[id] = it }
        }
        return view
    }
}
