/*
 * Saves a BitmapDrawable as a JPEG in the shared Pictures collection through MediaStore. It builds
 * one ContentValues row, inserts it to get a content URI, writes the compressed bitmap to that
 * URI, then sends a scan intent and shows a toast. On Android Q and later the row starts out
 * pending with an expiry, and a second update publishes it after the write. Any failure is logged,
 * and the stream is closed in the finally block.
 */
package com.bribeza.utils

import com.bribeza.utils.FormatUtils as StringUtils
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.bribeza.init.TextrApplication
import com.bribeza.R
import app.log.Logger
import java.io.File
import java.io.IOException
import java.io.OutputStream

class ImageSaver {
    companion object {
        fun saveImageToGallery(d: Drawable, context: Context) {
            val timeMillis = System.currentTimeMillis()
            // The name is the current-time text with its spaces removed, so two saves that produce
            // the same text get the same display name.
            val fileName = "${StringUtils.currentTimeText().replace(" ", "")}.jpeg"
            LogUtils.d(fileName)
            var out: OutputStream? = null
            try {

                // A drawable that is not a BitmapDrawable throws ClassCastException here, and the
                // catch below logs it, so nothing is saved.
                val bitmap = ((d) as BitmapDrawable).bitmap

                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
                // MediaStore date columns hold seconds, which is why the millisecond clock is
                // divided by 1000.
                contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, timeMillis / 1000)
                contentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, timeMillis / 1000)
                contentValues.put(MediaStore.Images.ImageColumns.WIDTH, d.intrinsicWidth)
                contentValues.put(MediaStore.Images.ImageColumns.HEIGHT, d.intrinsicHeight)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val imageFile = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        fileName
                    )
                    contentValues.put(MediaStore.Images.ImageColumns.DATA, imageFile.path)
                } else {
                    contentValues.put(
                        MediaStore.Images.ImageColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + ResourceUtils.loadString(
                            R.string.app_name
                        ) + "Pictures"
                    )
                    // This expiry is set only while the row is pending; the update after the write
                    // clears it so a finished save is kept.
                    contentValues.put(
                        MediaStore.MediaColumns.DATE_EXPIRES,
                        (timeMillis + 1460640000) / 1000
                    )
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val app = TextrApplication.app
                val uri = app.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                    ?: throw IOException("ContentValues insert uri is null")

                out = app.contentResolver.openOutputStream(uri)
                // compress returns false when it fails; this is turned into an IOException so the
                // success toast is skipped.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))// 100 表示图片保存质量，这里设为100
                    throw IOException("Failed to compress")
                out?.flush()
                out?.close()

                //发送这条广播更新图库
                val localBroadcastManager = LocalBroadcastManager.getInstance(app)
                // 构建要发送的广播意图
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                localBroadcastManager.sendBroadcast(intent)

                // Clearing IS_PENDING and DATE_EXPIRES publishes the finished row; it must come
                // after the write, or other apps could see a partial image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.clear()
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES)
                    app.contentResolver.update(uri, contentValues, null, null)
                }
                ToastUtils.showShort(R.string.save_to_gallery)
            } catch (e: Exception) {
                Logger.error(e)
            } finally {
                // Runs on success and on failure alike; a failure to close is only printed.
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

    }
}
