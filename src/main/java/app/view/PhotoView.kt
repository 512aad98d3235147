/*
 * Declares the picker's results: a LinkedHashMap of folders keyed by String, which keeps insertion
 * order, the images of one folder, and the folder list.
 */
package app.view

import com.bribeza.bean.ImageFolderVO
import com.bribeza.bean.ImageMediaVO

import app.base.MvpView

/**
 * Contract for the photo picker: all folders once loaded, one folder's images, the folder list.
 */
interface PhotoView : MvpView {
    fun showPictures(result: LinkedHashMap<String, ImageFolderVO>)
    fun showImages(images: MutableList<ImageMediaVO>)
    fun showFolders(folders: MutableList<ImageFolderVO>)
}
