/*
 * Describes how the album picker is set up: where material comes from, how many items can be
 * picked, which extras are on, size limits and grid and thumbnail numbers. A mutable Builder
 * gathers values and build() copies them into a config whose public properties cannot be
 * reassigned from outside. The config also crosses process or activity boundaries as a Parcelable.
 * writeToParcel and AlbumConfigCreator must read and write the same fields in the same order,
 * starting with a leading marker int.
 */
package com.lannovo.album.api

import android.os.Parcel
import android.os.Parcelable

/**
 * The public no-arg constructor leaves every field at its default so the Parcel creator can fill
 * them in afterwards.
 */
class AlbumConfig() : Parcelable {
    /**
     * 素材 map 地址
     */
    var url = ""
        private set

    /**
     * 最大选中数量
     */
    var maxCount = 0
        private set

    /**
     * 是否显示拍摄
     */
    var showCamera = false
        private set

    var showImage = false
        private set

    /**
     * 是否可预览
     */
    var enablePreview = false
        private set

    /**
     * 是否可编辑
     */
    var enableEdit = false
        private set

    /**
     * Only setSizeRange on the Builder feeds these two, so a built config keeps 0 <= minSize <=
     * maxSize.
     */
    var minSize = 0
        private set
    var maxSize = 0
        private set
    /**
     * 横向展示的数量
     */
    var spanCount = 0
        private set
    var previewCount = 0
        private set
    var thumbSize = 0
        private set
    var quality = 0
        private set

    /**
     * The album server's address (the material map url) for RetrofitHelper.
     */
    val baseUrl: String
        get() = url

    fun getIsEnablePreview(): Boolean = enablePreview

    fun getIsShowCamera(): Boolean = showCamera

    /**
     * The page the album opens on when it shows all three (0 all, 1 video, 2 photo); no setting
     * chooses another, so it is the first.
     */
    fun getDefaultTab(): Int = 0

    /**
     * Reached only through Builder.build(), so each config is a copy of the builder's values at
     * that moment.
     */
    private constructor(builder: Builder) : this() {
        url = builder.getUrl()
        maxCount = builder.getMaxCount()
        showCamera = builder.isShowCamera()
        showImage = builder.isShowImage()
        enablePreview = builder.isEnablePreview()
        enableEdit = builder.isEnableEdit()
        builder.isEnableCrop()
        builder.getAspectRatio()
        minSize = builder.getMinSize()
        maxSize = builder.getMaxSize()
        spanCount = builder.getSpanCount()
        previewCount = builder.getPreviewCount()
        thumbSize = builder.getThumbSize()
        quality = builder.getQuality()
    }

    /**
     * Each setter changes this builder and returns it for chaining. build() can be called again
     * after more changes, and each call yields a separate config.
     */
    class Builder {
        /**
         * 最大选中数量
         */
        private var maxCount = 0

        /**
         * 是否显示拍摄
         */
        private var showCamera = false

        private var showImage = false

        /**
         * 是否可预览
         */
        private var enablePreview = false

        /**
         * 是否可编辑
         */
        private var enableEdit = false

        /**
         * 是否可裁剪
         */
        private var enableCrop = false

        /**
         * 裁剪比例
         */
        private var aspectRatio = 0f

        private var minSize = 0

        private var maxSize = 0

        /**
         * 横向展示的数量
         */
        private var spanCount = 0

        /**
         * 预览时最大选中数量
         */
        private var previewCount = 0

        /**
         * 缩略图尺寸
         */
        private var thumbSize = 0

        private var quality = 0

        /**
         * 素材 map 地址
         */
        private var url = ""
        fun setMaxCount(maxCount: Int): Builder {
            this.maxCount = maxCount
            return this
        }

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setQuality(quality: Int): Builder {
            this.quality = quality
            return this
        }

        fun setShowImage(showImage: Boolean): Builder {
            this.showImage = showImage
            return this
        }

        fun setEnableCrop(enableCrop: Boolean): Builder {
            this.enableCrop = enableCrop
            return this
        }

        fun setEnablePreview(enablePreview: Boolean): Builder {
            this.enablePreview = enablePreview
            return this
        }

        fun setEnableEdit(enableEdit: Boolean): Builder {
            this.enableEdit = enableEdit
            return this
        }

        fun setShowCamera(showCamera: Boolean): Builder {
            this.showCamera = showCamera
            return this
        }

        fun setAspectRatio(aspectRatio: Float): Builder {
            this.aspectRatio = aspectRatio
            return this
        }

        /**
         * Orders and floors the pair: (5, 3) gives minSize 3 and maxSize 5, and (-2, 4) gives
         * minSize 0 and maxSize 4. It also resets spanCount, previewCount and thumbSize to 0.
         */
        fun setSizeRange(min: Int, max: Int): Builder {
            minSize = 0.coerceAtLeast(min.coerceAtMost(max))
            maxSize = 0.coerceAtLeast(max.coerceAtLeast(min))
            spanCount = 0
            previewCount = 0
            thumbSize = 0
            return this
        }

        /**
         * Later builder changes do not reach a config already returned, because the constructor
         * copies each field.
         */
        fun build(): AlbumConfig {
            return AlbumConfig(this)
        }


        fun getMaxCount(): Int {
            return maxCount
        }

        fun getUrl(): String {
            return url
        }

        fun getQuality(): Int {
            return quality
        }

        fun isShowImage(): Boolean {
            return showImage
        }

        fun isEnableCrop(): Boolean {
            return enableCrop
        }
        fun isEnablePreview(): Boolean {
            return enablePreview
        }
        fun isEnableEdit(): Boolean {
            return enableEdit
        }
        fun isShowCamera(): Boolean {
            return showCamera
        }
      fun getThumbSize(): Int {
            return thumbSize
        }

        fun getMinSize(): Int {
            return minSize
        }

        fun getSpanCount(): Int {
            return spanCount
        }

        fun getMaxSize(): Int {
            return maxSize
        }

        fun getAspectRatio(): Float {
            return aspectRatio
        }

        fun getPreviewCount(): Int {
            return previewCount
        }

    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes an int 1 as a non-null marker, then every field, for AlbumConfigCreator to read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        // Booleans go out as 1 or 0. createFromParcel treats any non-zero int as true, so the two
        // methods must list fields in exactly this order.
        parcel.writeString(url)
        parcel.writeInt(maxCount)
        parcel.writeInt(if (showCamera) 1 else 0)
        parcel.writeInt(if (showImage) 1 else 0)
        parcel.writeInt(if (enablePreview) 1 else 0)
        parcel.writeInt(if (enableEdit) 1 else 0)
        parcel.writeInt(minSize)
        parcel.writeInt(maxSize)
        parcel.writeInt(spanCount)
        parcel.writeInt(previewCount)
        parcel.writeInt(thumbSize)
        parcel.writeInt(quality)
    }

    /**
     * Nested inside AlbumConfig, so it can assign the properties whose setters are private.
     */
    class AlbumConfigCreator : Parcelable.Creator<AlbumConfig> {
        override fun createFromParcel(parcel: Parcel): AlbumConfig? {
            // A marker of 0 reads as null. Any other value gives a config with the written
            // fields read back in order.
            return if (parcel.readInt() == 0) null else AlbumConfig().apply {
                // A null string in the parcel becomes an empty url rather than null.
                url = parcel.readString() ?: ""
                maxCount = parcel.readInt()
                showCamera = parcel.readInt() != 0
                showImage = parcel.readInt() != 0
                enablePreview = parcel.readInt() != 0
                enableEdit = parcel.readInt() != 0
                minSize = parcel.readInt()
                maxSize = parcel.readInt()
                spanCount = parcel.readInt()
                previewCount = parcel.readInt()
                thumbSize = parcel.readInt()
                quality = parcel.readInt()
            }
        }

        /**
         * Android uses this when unparcelling arrays; the slots start as null.
         */
        override fun newArray(size: Int): Array<AlbumConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumConfig> = AlbumConfigCreator()
    }
}
