/*
 * Describes one image by path, id, size, dimensions, MIME type and bucket name, and passes it
 * between Android components through Parcelable. Instances come from the nested Builder, which
 * takes id and path up front and the rest through chained setters, or from a Parcel via CREATOR.
 * writeToParcel and the Parcel constructor must keep the same field order. Identity is the path
 * alone, since equals and hashCode use only path.
 */
package com.bribeza.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import java.io.File

class ImageMediaVO() : Parcelable{
    var path: String = ""
        private set
    var id: String? = ""
        private set
    /**
     * Stored as text; getSize parses it on demand.
     */
    private var size: String = "0"
    /**
     * Nullable because the Parcel constructor restores it with a safe cast, which gives null when
     * null was written.
     */
    var isSelected: Boolean? = false

    val mimeType get() = mMimeType
    val bucketDisplayName get() = mBucketDisplayName
    val height get() = mHeight
    val width get() = mWidth

    private var mHeight: Int = 0
    private var mWidth: Int = 0
    private var mMimeType: String? = ""

    private var mBucketDisplayName: String? = ""

    companion object {

        /**
         * Unset Builder fields default to "0", 0 or empty strings, so build() works with only id
         * and path given.
         */
        class Builder(val mId: String,  val mImagePath: String){
            var mSize: String = "0"
            var mHeight: Int = 0
            var mWidth: Int = 0
            var mMimeType: String = ""
            var mBucketDisplayName: String = ""

            fun setSize(size: String): Builder{
                mSize = size
                return this
            }
            fun setHeight(height: Int): Builder{
                mHeight = height
                return this
            }
            fun setWidth(width: Int): Builder{
                mWidth = width
                return this
            }

            fun setMimeType(mimeType: String): Builder{
                mMimeType = mimeType
                return this
            }

            fun setBucketDisplayName(bucketDisplayName: String): Builder {
                mBucketDisplayName = bucketDisplayName
                return this
            }

            fun build(): ImageMediaVO{
                return ImageMediaVO(this)
            }
        }

        /**
         * 1024 * 300 = 307200.
         */
        const val MAX_SIZE = 1024 * 300

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageMediaVO>{
            override fun createFromParcel(source: Parcel): ImageMediaVO {
                return ImageMediaVO(source)
            }

            override fun newArray(size: Int): Array<ImageMediaVO?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Because path and size use !!, a
     * parcel holding null for either throws.
     */
    constructor(parcel: Parcel) : this() {
        path = parcel.readString()!!
        id = parcel.readString()
        size = parcel.readString()!!
        isSelected = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        mHeight = parcel.readInt()
        mWidth = parcel.readInt()
        mMimeType = parcel.readString()
        mBucketDisplayName = parcel.readString()
    }

    constructor(builder: Builder) : this() {
        id = builder.mId
        path = builder.mImagePath
        size = builder.mSize
        mHeight = builder.mHeight
        mWidth = builder.mWidth
        mMimeType = builder.mMimeType
        mBucketDisplayName = builder.mBucketDisplayName
    }


    /**
     * For example, "2048" gives 2048, while "", "12.5" or a value beyond Int range throws and
     * yields 0.
     */
    fun getSize(): Int{
        return try {
            size.toInt()
        }catch (e: Exception){
            0
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this === other) return true
        if (other !is ImageMediaVO) return false

        // Two distinct instances with empty paths are never equal. An instance still equals itself
        // through the identity check above.
        return if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(other.path)){
            path == other.path
        }else {
            false
        }
    }

    /**
     * Consistent with equals, because equal instances share the same non-empty path and so the
     * same hash.
     */
    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun toString(): String {
        return "ImageMediaVO(path=$path, id=$id, size=$size, isSelected=$isSelected, mHeight=$mHeight, mWidth=$mWidth, mMimeType=$mMimeType)"
    }


    private fun isFileValid(file: String): Boolean{
        return if (TextUtils.isEmpty(file)){
            false
        }else{
            isFileValid(File(file))
        }
    }

    private fun isFileValid(file: File?): Boolean{
        return null != file &&
                file.exists() &&
                file.isFile &&
                file.length() > 0 &&
                file.canRead()
    }

    /**
     * The order here defines the parcel layout, so any change must be mirrored in the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(id)
        parcel.writeString(size)
        parcel.writeValue(isSelected)
        parcel.writeInt(mHeight)
        parcel.writeInt(mWidth)
        parcel.writeString(mMimeType)
        parcel.writeString(mBucketDisplayName)
    }

    /**
     * 0 means no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }


}
