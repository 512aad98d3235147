/*
 * Describes an image folder: its paths, its name, its first image and its list of image entries.
 */
package com.bribeza.bean

/**
 * 文件夹
 */
class ImageFolderVO {
    // 当前文件夹的路径
    var dir: String = ""
    // 当前文件夹中第一张图片的路径
    var firstImagePath: String = ""
    // 文件夹的名称
    var name: String = ""
    // 文件夹下图片的列表的集合
    var list: MutableList<ImageMediaVO> = mutableListOf()
    // 图片的数量
    var count: Int = 0

    // 文件夹的路径
    var folderPath: String = ""

    /**
     * The printed count is taken from list.size, not from the count field, and folderPath is not
     * printed.
     */
    override fun toString(): String {
        return "ImageFolderVO{" +
                "dir='" + dir + '\'' +
                ", firstImagePath='" + firstImagePath + '\'' +
                ", name='" + name + '\'' +
                ", list=" + list +
                ", count=" + list.size +
                '}'
    }
}
