/*
 * Pairs an ImageMediaVO with its position and a mutable index.
 */
package com.bribeza.bean

class SelectPhotoVO(imageVo: ImageMediaVO, val position: Int) {

    val imageMediaVO: ImageMediaVO = imageVo

    var index: Int = 0

    override fun equals(other: Any?): Boolean {
        //如果相等返回true
        return if (other != null && other is SelectPhotoVO) {
            // Two selections match only when both image and position are equal; index plays no
            // part.
            other.imageMediaVO == imageMediaVO && other.position == position
        } else false
    }
}
