/*
 * Loads local images for a picker screen once storage or media permission is held.
 * requestPermissionAndLoad picks the permission by SDK level and loads at once when it is granted.
 * Otherwise it asks the prompter, whose first callback backs out of the screen and whose second
 * loads the images. Loading subscribes to the repository's folder stream and shows the resulting
 * map on success. loadFolders and loadFolderPictures instead query the repository directly and
 * push the results to the view.
 */
package com.bribeza.mvpframework.presenter

import android.os.Build
import app.base.BasePresenter
import app.repository.LocalImageRepository
import app.view.PhotoView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ImageFolderVO
import app.permission.PermissionUtils
import permissions.PermissionPrompter

/**
 * 查询本地图片
 *
 */

class ImagePickerPresenter : BasePresenter<PhotoView> {
    private val model: LocalImageRepository = LocalImageRepository()
    constructor(activity: BaseActivity) : super(activity)

    private fun loadAllPictures() {
        // showLoading comes before subscribing, and both the success and error handlers hide the
        // loader again.
        view?.showLoading()
        val o = model.getFolders()
        activity.subscribeDefault("key_get_all_pictures", o, ::onPicturesLoaded, ::onPicturesLoadError)
    }

    private fun onPicturesLoaded(result: LinkedHashMap<String, ImageFolderVO>) {
        view?.showPictures(result)
        view?.hideLoading()
    }

    /**
     * A failed load is only logged and the loader hidden, so the view receives no error.
     */
    private fun onPicturesLoadError(t: Throwable) {
        LogUtils.e(t)
        view?.hideLoading()
    }

    fun requestPermissionAndLoad() {
        // Without an attached view, no permission is checked or requested.
        if (!isViewAttached) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Android13，读取媒体图片权限
            if (PermissionUtils.isPermissionGranted(activity, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                //有读取媒体图片权限
                loadAllPictures()
            } else {
                //没有读取媒体图片权限，请求读取媒体图片权限
                PermissionPrompter.instance.requestMediaImagesPermission(
                    activity,
                    { activity.onBackPressed() },
                    { loadAllPictures() })
            }
        } else {
            //Android13以下的读取本地文件存储权限
            if (PermissionUtils.isPermissionGranted(
                    activity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                //有本地文件存储权限
                loadAllPictures()
            } else {
                //没有本地文件存储权限，请求读取本地文件存储权限
                PermissionPrompter.instance.requestStoragePermission(
                    activity,
                    { activity.onBackPressed() },
                    { loadAllPictures() })
            }
        }
    }

    fun loadFolderPictures(key: String) {
        view?.showImages(model.getImagesInFolder(key))
    }

    fun loadFolders() {
        val list = model.getFolderList()
        view?.showFolders(list)
    }
}
