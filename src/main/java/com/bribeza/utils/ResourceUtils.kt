/*
 * Static helpers over the application's Resources: unit conversion, loading colors, dimensions,
 * strings and drawables, turning drawables into bitmaps, and reading a language table from a raw
 * .xls resource with Apache POI. Everything reads through one Resources reference, taken when the
 * companion is first used.
 */
package com.bribeza.utils

import app.log.Logger
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Build
import com.bribeza.bean.LanguageInfo
import com.bribeza.init.TextrApplication
import org.apache.poi.hssf.usermodel.HSSFWorkbook

class ResourceUtils {
    companion object {
        /**
         * Read once when the companion initialises, so TextrApplication.mApp must already be set
         * before any helper here is called.
         */
        private val mRes = TextrApplication.mApp.resources

        fun getResources(): Resources {
            return mRes
        }

        /**
         * dp转px
         *
         * @param dpVal 值
         * @return px值
         */
        fun dpToPx(dpVal: Float): Float {
            // The added 0.5f rounds to nearest when a caller truncates to Int, e.g. 10dp at
            // density 2.0 gives 20.5, which truncates to 20.
            return dpVal * mRes.displayMetrics.density + 0.5f
        }

        fun loadBitmap(resId:Int):Bitmap{
            return drawableToBitmap(loadDrawable(resId))
        }

        /**
         * Drawable转Bitmap
         *
         * @param drawable Drawable
         * @return Bitmap
         */
        fun drawableToBitmap(drawable: Drawable): Bitmap {
            // Bitmap.createBitmap throws for a width or height of zero or less, so the drawable
            // needs a positive intrinsic size.
            val intrinsicWidth: Int = drawable.intrinsicWidth
            val intrinsicHeight: Int = drawable.intrinsicHeight
            // Non-opaque drawables keep an alpha channel (ARGB_8888); opaque ones use the
            // 2-byte-per-pixel RGB_565.
            val bitmap = if (drawable.opacity != PixelFormat.OPAQUE) {
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            } else {
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.RGB_565)
            }

            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            drawable.draw(canvas)
            return bitmap
        }

        fun loadColor(id:Int):Int {
            // From API 23 the theme-taking overload is used with a null theme; older devices fall
            // back to the single-argument call.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mRes.getColor(id, null)
            } else {
                mRes.getColor(id)
            }
        }

        fun getPixelSize(sizeId:Int):Int {
            return mRes.getDimensionPixelSize(sizeId)
        }



        fun loadDrawable(drawableId:Int):Drawable{
            return if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                mRes.getDrawable(drawableId, null)
            }else{
                mRes.getDrawable(drawableId)
            }
        }


        fun loadString(strId:Int):String{
            return mRes.getString(strId)
        }

        //从xls文件里加载数据
        fun loadLanguagesFromXls(xlsId:Int):List<LanguageInfo>{
            val mList = ArrayList<LanguageInfo>()
            try {
                val inputStream = mRes.openRawResource(xlsId)
                val workbook = HSSFWorkbook(inputStream)
                val sheet1 = workbook.getSheetAt(0)
                //每行遍历，除了行头(skip first row)
                for (i in 1 until sheet1.physicalNumberOfRows) {
                    val row = sheet1.getRow(i)
                    val code = row.getCell(0).stringCellValue
                    //与上一行重复的code跳过
                    if (mList.isNotEmpty() && code == mList[mList.size - 1].code) {
                        continue
                    }
                    val info = LanguageInfo()
                    info.code = code
                    info.usName = row.getCell(1).stringCellValue
                    info.zhName = row.getCell(2).stringCellValue
                    info.zhTwName = row.getCell(3).stringCellValue
                    mList.add(info)
                }
            } catch (e: Exception) {
                // Any exception while opening or reading, such as a missing cell, ends the loop;
                // the rows collected so far are still returned.
                Logger.d(e)
            } catch (e: Throwable) {
                // errors are swallowed too; whatever was read so far is returned
            }
            return mList
        }
    }
}
