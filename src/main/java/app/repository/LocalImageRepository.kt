/*
 * Reads the device's image library through MediaStore and groups it into folders for an image
 * picker. getFolders runs the query, builds an ordered map with an all-images entry first and one
 * entry per parent directory, and stores that map in the folders field. getImagesInFolder and
 * getFolderList only read that stored map, so they return empty results until a getFolders
 * subscription has run.
 */
package app.repository

import android.content.ContentResolver
import android.database.Cursor
import android.os.Build
import android.provider.MediaStore
import app.log.Logger
import app.text.KeywordMatcher
import com.bribeza.R
import com.bribeza.bean.ImageFolderVO
import com.bribeza.bean.ImageMediaVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import io.reactivex.Observable
import java.io.File

class LocalImageRepository {

    /**
     * Filled only by getFolders. It is keyed by "all_photo" or a directory path and kept in
     * insertion order.
     */
    private var folders: LinkedHashMap<String, ImageFolderVO> =
        LinkedHashMap<String, ImageFolderVO>()

    /**
     * Returns newest-modified images first and skips rows whose width or height is zero. Any
     * exception is logged, and the rows collected so far are returned.
     */
    private fun queryImages(): MutableList<ImageMediaVO> {
        val send_media_list: MutableList<ImageMediaVO> = mutableListOf<ImageMediaVO>()
        val contentResolver: ContentResolver = TextrApplication.app.getContentResolver()
        var cursor: Cursor?
        try {
            cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf<String?>(
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT
                ),
                MediaStore.Images.ImageColumns.WIDTH + "!=? and " +
                    MediaStore.Images.ImageColumns.HEIGHT + "!=?",
                arrayOf<String?>("0", "0"),
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC"
            )
            // When the query yields no cursor, the empty list is returned.
            if (cursor == null) {
                return send_media_list
            }
            if (cursor.moveToFirst()) {
                do {
                    val picPath: String =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                    val id: String =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                    val size = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)
                    )
                    // When KeywordMatcher.isValid rejects the string in the size column, "200" is
                    // stored instead.
                    val realSize =
                        if (KeywordMatcher.isValid(size)) size else "200"

                    val builder: ImageMediaVO.Companion.Builder = ImageMediaVO.Companion.Builder(id, picPath)
                    builder.setMimeType(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE))
                    )
                        .setSize(realSize)
                        .setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT)))
                        .setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)))
                    // From Android Q the bucket name comes from the BUCKET_DISPLAY_NAME column. On
                    // older releases it is the parent directory's name taken from the path, e.g.
                    // "/sdcard/DCIM/Camera/a.jpg" splits to [..., "Camera", "a.jpg"] and gives
                    // "Camera". A path without a separator leaves the bucket unset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val bucketDisplayName = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
                        )
                        builder.setBucketDisplayName(bucketDisplayName)
                    }
                    else {
                        val path: String =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                        val split = path.split(File.separator)
                        if (split.size > 1) {
                            val bucketDisplayName: String = split[split.size - 2]
                            builder.setBucketDisplayName(bucketDisplayName)
                        }
                    }
                    val send_media_vo = builder.build()
                    send_media_list.add(send_media_vo)
                } while (cursor.moveToNext());
                cursor.close()
            }
        } catch (e: Exception) {
            Logger.d(e)
        }
        return send_media_list
    }

    fun getFolders(): Observable<LinkedHashMap<String, ImageFolderVO>> {
        return Observable.create<LinkedHashMap<String, ImageFolderVO>> { emitter ->
            val images: MutableList<ImageMediaVO> =
                queryImages()
            val imageFolders: LinkedHashMap<String, ImageFolderVO> =
                LinkedHashMap<String, ImageFolderVO>()
            // The all-images entry is put first, so the LinkedHashMap keeps it first in the
            // emitted map and in getFolderList. Its cover is the first and newest image. An empty
            // image list makes images.get(0) throw, and Observable.create passes that to onError.
            val allImageFolder: ImageFolderVO = ImageFolderVO()
            allImageFolder.name = ResourceUtils.loadString(R.string.all_images_folder)
            allImageFolder.firstImagePath = images.get(0).path!!
            allImageFolder.folderPath = "all_photo"
            allImageFolder.list = images
            imageFolders.put("all_photo", allImageFolder)
            for (image in images) {
                val folderName = image.bucketDisplayName!!
                var bucketName = image.path!!
                // Images are grouped by parent directory path, not by display name, so two
                // directories both named "Camera" stay separate entries; e.g. "/a/Camera/x.jpg"
                // goes under the key "/a/Camera".
                bucketName = bucketName.substring(0, bucketName.lastIndexOf("/"))
                if (imageFolders.containsKey(bucketName)) {
                    val imageFolder: ImageFolderVO? = imageFolders.get(bucketName)
                    imageFolder!!.list.add(image)
                }
                else {
                    val imageFolder: ImageFolderVO = ImageFolderVO()
                    imageFolder.name = folderName
                    // Because the list is newest first, the image that creates a folder is that
                    // folder's newest one and becomes its cover.
                    imageFolder.firstImagePath = image.path!!
                    imageFolder.folderPath = bucketName
                    imageFolders.put(bucketName, imageFolder)
                    imageFolder.list.add(image)
                }
            }
            // keep the result for getImagesInFolder and getFolderList
            this@LocalImageRepository.folders = imageFolders
            emitter.onNext(imageFolders)
        }
    }

    fun getImagesInFolder(key: String): MutableList<ImageMediaVO> {
        // An unknown key, or any call made before getFolders has stored a map, gives a new empty
        // list.
        return if (folders.get(key) == null) ArrayList<ImageMediaVO>()
        else folders.get(key)!!.list
    }

    /**
     * Copies the folder values in map order, so the all-images entry comes first. Each call
     * returns a new list.
     */
    fun getFolderList(): MutableList<ImageFolderVO> {
        val values: MutableCollection<ImageFolderVO> = folders.values
        val iterator: MutableIterator<ImageFolderVO> = values.iterator()
        val folderList: MutableList<ImageFolderVO> = mutableListOf<ImageFolderVO>()
        while (iterator.hasNext()) {
            val entry: ImageFolderVO = iterator.next()
            folderList.add(entry)
        }
        return folderList
    }
}
