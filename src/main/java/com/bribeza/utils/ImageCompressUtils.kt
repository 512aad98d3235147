/*
 * Turns an ImageMediaVO picture into a JPEG file in the app's external files folder, keeping
 * memory use and output size in bounds. compressImageToFile decodes the picture in one of two
 * ways: in full, or downsampled through decodeSampledBitmap and calculateInSampleSize when it is
 * 600 KiB or larger. It then applies the requested rotation and lowers JPEG quality until the data
 * fits, before writing it. The two folder properties create their folder whenever it is missing,
 * and getCacheDir and getRootDir both return the internal one.
 */
package com.bribeza.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.bribeza.bean.ImageMediaVO
import com.bribeza.init.TextrApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageCompressUtils {
	companion object {

		val internalImageDir: File
			get() {
				val mediaDir = TextrApplication.app.filesDir //获取应用的内部存储目录
				if (!mediaDir.exists()) {
					mediaDir.mkdir()
				}
				return mediaDir
			}

		val externalImageDir: File
			get() {
				val mediaDir = TextrApplication.app.getExternalFilesDir(null) //获取应用的外部存储目录
				// getExternalFilesDir can return null when shared storage is unavailable, and the
				// !! then throws.
				if (!mediaDir!!.exists()) {
					mediaDir.mkdir()
				}
				return mediaDir
			}

		/** Where the app keeps its image cache: the internal image folder. */
		fun getCacheDir(): File = internalImageDir

		/** The app's internal storage folder, the root of its own files (e.g. "record"). */
		fun getRootDir(): File = internalImageDir

		fun compressImageToFile(imageMediaVO: ImageMediaVO, rotation: Int): File {

			// The name is the current time in milliseconds, so two calls in the same millisecond
			// share one path.
			val path = externalImageDir.path + File.separator + System.currentTimeMillis() + ".jpeg"
			val file = File(path)

			var bitmap: Bitmap
			if (imageMediaVO.getSize() < 600 * 1024) {//图片小于600k的时候就用常规方法 否则使用调整inSampleSize的方法 这种方法清晰度会下降
				// When decoding fails, the File is returned without ever being created.
				bitmap = BitmapFactory.decodeFile(imageMediaVO.path) ?: return file
			} else {
				bitmap = decodeSampledBitmap(imageMediaVO.path, 1080, 1080) ?: return file
			}

			if (rotation != 0) {
				val matrix = Matrix()
				matrix.postRotate(rotation.toFloat())
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
			}

			val bos = ByteArrayOutputStream()
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)

			var option = 97
			// Quality steps through 97, 94 and so on down to 70, at most ten tries, and stops at
			// the first result of 307200 bytes or less. If even quality 70 is larger, that data is
			// written anyway.
			while (bos.size() > 300 * 1024 && option >= 70) {
				bos.reset()
				bitmap.compress(Bitmap.CompressFormat.JPEG, option, bos)
				option -= 3
			}

			var fos: FileOutputStream? = null
			try {
				if (!file.exists()) {
					file.createNewFile()
				}


				fos = FileOutputStream(file)
				fos.write(bos.toByteArray())
				fos.flush()
			} catch (e: Exception) {
				e.printStackTrace()
			} finally {
				try {
					fos?.close()
					bos.close()
					bitmap.recycle()
				} catch (e: IOException) {
					e.printStackTrace()
				}
			}

			// Write errors are only logged. The file is returned either way and may be empty or missing.
			return file
		}

		private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
			// 源图片的高度和宽度
			val height = options.outHeight
			val width = options.outWidth
			var inSampleSize = 1
			// rint rounds to the nearest whole ratio. A 4000 by 3000 picture against 1080 gives
			// widthRatio rint(3.70)=4 and heightRatio rint(2.78)=3, so 4 is used. A 1500 by 1000
			// picture gives rint(1.39)=1 and is not reduced.
			if (height > reqHeight || width > reqWidth) {
				// 计算出实际宽高和目标宽高的比率
				val heightRatio = Math.rint((height.toFloat() / reqHeight.toFloat()).toDouble()).toInt()
				val widthRatio = Math.rint((width.toFloat() / reqWidth.toFloat()).toDouble()).toInt()
				// 选择宽和高中最大的比率作为inSampleSize的值，这样最终图片的宽和高
				// 大致都不会超过目标的宽和高。
				inSampleSize = if (heightRatio > widthRatio) heightRatio else widthRatio
			}
			return inSampleSize
		}

		private fun decodeSampledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
			val options = BitmapFactory.Options()
			// This first decode only fills outWidth and outHeight, without allocating pixels.
			// BitmapFactory uses inSampleSize as a power of two, so 3 acts as 2.
			options.inJustDecodeBounds = true
			BitmapFactory.decodeFile(path, options)
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
			options.inJustDecodeBounds = false
			return BitmapFactory.decodeFile(path, options)
		}

	}
}
