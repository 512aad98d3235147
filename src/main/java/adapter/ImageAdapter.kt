/*
 * Shows a grid of ImageMediaVO items and lets the user pick one, recording each pick in
 * selectedPhotos as a SelectPhotoVO that holds the adapter position and a 1-based selection
 * number. Each bind gives the holder a SelectionListener, and its onCheckChanged adds or removes
 * entries, sets the item's isSelected flag, redraws the affected rows and reports the new count to
 * the SelectListener. The preview dialog receives the same images, the same selectedPhotos list
 * and that listener. No rows appear until setImages has been called.
 */
package adapter

import android.view.ViewGroup
import app.base.BaseAdapter
import app.preview.AlertDialogBuilder2
import app.preview.ImagePreviewDialog
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.SelectPhotoVO
import com.bribeza.ui.viewHolder.ImageViewHolder

class ImageAdapter(
  activity: BaseActivity,
  private val listener: SelectListener,
  private var buttonName: String
) :
  BaseAdapter<ImageViewHolder>(activity) {

  private var images: List<ImageMediaVO>? = null
  /**
   * Kept in pick order, and each entry's index is its 1-based place in this list, which the
   * renumbering on uncheck restores.
   */
  private val selectedPhotos: MutableList<SelectPhotoVO> = ArrayList<SelectPhotoVO>()

  interface SelectListener {
    fun onAddClick()
    fun onSelectionChanged(selectionSize: Int)
  }

  /**
   * Builds a new list in pick order on each read.
   */
  val selectedImages: ArrayList<ImageMediaVO>
    get() {
      val result = ArrayList<ImageMediaVO>()
      for (smallPhotoVO in selectedPhotos) {
        result.add(smallPhotoVO.imageMediaVO)
      }
      return result
    }

  override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
    val imageMediaVO =
      images?.get(position)
    // -1 means the item is not picked; for a picked item, the stored entry is found by equality
    // with a SelectPhotoVO built from the item and this position, and its selection number is
    // passed as count.
    var tempIndex = -1
    if (imageMediaVO?.isSelected == true) {
      tempIndex = selectedPhotos[selectedPhotos.indexOf(SelectPhotoVO(imageMediaVO, position))].index
    }
    holder.bind(
      vo = imageMediaVO,
      count = tempIndex,
      listener = object : ImageViewHolder.SelectionListener {
        override fun onClear() {
          this@ImageAdapter.listener.onAddClick()
        }

        override fun onImageClick(imageMediaVO: ImageMediaVO) {
          ImagePreviewDialog(
            activity = activity,
            ms = images!!,
            current = imageMediaVO,
            selectedList = selectedPhotos,
            name = buttonName,
          )
            .setSelectable(true)
            .setListener(this)
            .show()
            .show()
        }

        override fun onCheckChanged(checked: Boolean, imageMediaVO: ImageMediaVO): Boolean {
          val index = images!!.indexOf(imageMediaVO)
          return if (checked) {
            // Only one photo may be selected: with one already picked, the dialog is shown and
            // false is returned without changing any state.
            if (selectedPhotos.size >= 1) {
              AlertDialogBuilder2(activity).setMessageRes(R.string.max_selected_count)
                .setNegativeButton(null)
                .show()
                .show()
              false
            } else {
              imageMediaVO.isSelected = true
              val smallPhotoVO = SelectPhotoVO(imageMediaVO, index)
              selectedPhotos.add(smallPhotoVO)
              // Set after the add, so the first pick gets 1.
              smallPhotoVO.index = selectedPhotos.size
              notifyItemChanged(index)
              this@ImageAdapter.listener.onSelectionChanged(selectedPhotos.size)
              true
            }
          } else {
            val smallPhotoVO = SelectPhotoVO(imageMediaVO, index)
            selectedPhotos.remove(smallPhotoVO)
            imageMediaVO.isSelected = false
            // Renumbers the remaining entries to 1..n. For example, removing #2 from [1, 2, 3]
            // turns 3 into 2. Only entries whose number changed are passed to notifyItemChanged.
            var i = 0
            while (i < selectedPhotos.size) {
              val tempSmallPhotoVO =
                selectedPhotos[i]
              val tempIndex = i + 1
              if (tempSmallPhotoVO.index != tempIndex) {
                tempSmallPhotoVO.index = tempIndex // 恢复正确的位置
                // The stored position, not i, names the row to redraw.
                notifyItemChanged(tempSmallPhotoVO.position)
              }
              i = tempIndex
            }
            // Redraws the unchecked row itself, which the loop above never reaches because its
            // entry is already removed.
            notifyItemChanged(index)
            this@ImageAdapter.listener.onSelectionChanged(selectedPhotos.size)
            true
          }
        }
      },
    )
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
    return ImageViewHolder.create(activity)
  }

  /**
   * Returns 0 until setImages has been called, or when the list is empty.
   */
  override fun getItemCount() =
    images?.run { if (isEmpty()) 0 else count() } ?: 0

  /**
   * Replaces the list and redraws all rows, while selectedPhotos is left as it is.
   */
  fun setImages(images: List<ImageMediaVO>) {
    this@ImageAdapter.images = images
    notifyDataSetChanged()
  }

}
