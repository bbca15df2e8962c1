/*
 * Parcelable set of options for the editing flow: server URLs, an id, watermark placement, a VIP
 * switch and minimum versions per material type. Callers fill a Builder and call get(), which
 * copies the builder's fields into a new FlowConfig. The config then travels between components as
 * a Parcel. writeToParcel and Creator.createFromParcel must handle the same fields in the same
 * order, led by a marker int.
 */
package com.dalrivio.veflow.entry

import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity

/** 流程配置 */
class FlowConfig() : Parcelable {
	var baseUrl = ""
	var baseUploadUrl = ""
	var uuid = ""
	var watermarkPath = ""
	/**
	 * Gravity flags for where the watermark sits; the default is top-left in left-to-right
	 * layouts.
	 */
	var watermarkGravity = Gravity.TOP or Gravity.START
	var saveToAlbum = true

	/** 是否启用自定义水印 */
	var enabledWatermark = false

	/** 水印位置偏移 */
	var watermarkAdjX = 0
	var watermarkAdjY = 0
	var vipFunction = false
	/**
	 * Minimum versions for stickers, filters, effects and subtitles; each stays 0 until set
	 * through the Builder.
	 */
	var minVerSticker = 0
	var minVerFilter = 0
	var minVerEffect = 0
	var minVerSubtitle = 0

	private constructor(builder: Builder) : this() {
		this.baseUrl = builder.baseUrl
		this.baseUploadUrl = builder.baseUploadUrl
		this.uuid = builder.uuid
		this.enabledWatermark = builder.enabledWatermark
		this.watermarkPath = builder.watermarkPath
		this.watermarkGravity = builder.watermarkGravity
		this.watermarkAdjX = builder.watermarkAdjX
		this.watermarkAdjY = builder.watermarkAdjY
		this.vipFunction = builder.vipFunction
		this.minVerSticker = builder.minVerSticker
		this.minVerFilter = builder.minVerFilter
		this.minVerEffect = builder.minVerEffect
		this.minVerSubtitle = builder.minVerSubtitle
		this.saveToAlbum = builder.saveToAlbum
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// Leading marker: createFromParcel returns null when it reads 0 here, so writing 1 makes
		// every written config readable.
		dest.writeInt(1)
		dest.writeString(baseUrl)
		dest.writeString(baseUploadUrl)
		dest.writeString(uuid)
		dest.writeString(watermarkPath)
		dest.writeInt(watermarkGravity)
		// Booleans go out as 1 or 0, and any non-zero value is read back as true.
		dest.writeInt(if (saveToAlbum) 1 else 0)
		dest.writeInt(if (enabledWatermark) 1 else 0)
		dest.writeInt(watermarkAdjX)
		dest.writeInt(watermarkAdjY)
		dest.writeInt(if (vipFunction) 1 else 0)
		dest.writeInt(minVerSticker)
		dest.writeInt(minVerFilter)
		dest.writeInt(minVerEffect)
		dest.writeInt(minVerSubtitle)
	}

	class Creator : Parcelable.Creator<FlowConfig> {
		/**
		 * Fields are read in exactly the write order; a field reordered or added on only one side
		 * shifts every later value.
		 */
		override fun createFromParcel(source: Parcel) =
			if (source.readInt() != 0) FlowConfig().apply {
				// A null string is read back as empty, which matches the property defaults.
				baseUrl = source.readString() ?: ""
				baseUploadUrl = source.readString() ?: ""
				uuid = source.readString() ?: ""
				watermarkPath = source.readString() ?: ""
				watermarkGravity = source.readInt()
				saveToAlbum = source.readInt() != 0
				enabledWatermark = source.readInt() != 0
				watermarkAdjX = source.readInt()
				watermarkAdjY = source.readInt()
				vipFunction = source.readInt() != 0
				minVerSticker = source.readInt()
				minVerFilter = source.readInt()
				minVerEffect = source.readInt()
				minVerSubtitle = source.readInt()
			} else null

		override fun newArray(size: Int): Array<FlowConfig?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<FlowConfig> = Creator()
	}

	class Builder {
		var baseUrl = ""
		var baseUploadUrl = ""
		var uuid = ""
		var watermarkPath = ""
		var watermarkGravity = Gravity.TOP or Gravity.START
		var saveToAlbum = true

		/** 是否启用自定义水印 */
		var enabledWatermark = false

		/** 水印位置偏移 */
		var watermarkAdjX = 0
		var watermarkAdjY = 0
		var vipFunction = false
		var minVerSticker = 0
		var minVerFilter = 0
		var minVerEffect = 0
		var minVerSubtitle = 0

		/**
		 * The var baseUrl already generates a JVM setter setBaseUrl(String); renaming this chained
		 * setter avoids the clash, so Java callers see it as setBaseUrl_2.
		 */
		@JvmName("setBaseUrl_2")
		fun setBaseUrl(url: String) = apply { this.baseUrl = url }

		@JvmName("setBaseUploadUrl_2")
		fun setBaseUploadUrl(url: String) =
			apply { this.baseUploadUrl = url }

		fun setUUID(id: String) = apply { this.uuid = id }
		/**
		 * Sets path and placement together; omitted arguments reset gravity to top-start and the
		 * offsets to 0 rather than keeping earlier values.
		 */
		fun setWatermark(
			path: String,
			gravity: Int = Gravity.TOP or Gravity.START,
			adjX: Int = 0,
			adjY: Int = 0,
		) = apply {
			this.watermarkPath = path
			this.watermarkGravity = gravity
			this.watermarkAdjX = adjX
			this.watermarkAdjY = adjY
		}

		/** 保存的视频是否保存到相册 */
		fun saveToAlbum(save: Boolean) = apply { this.saveToAlbum = save }

		@JvmName("setVipFunction_2")
		fun setVipFunction(turnON: Boolean) = apply { this.vipFunction = turnON }

		fun setStickerVer(ver: Int) = apply { minVerSticker = ver }
		fun setFilterVer(ver: Int) = apply { minVerFilter = ver }
		fun setEffectVer(ver: Int) = apply { minVerEffect = ver }
		fun setSubVer(ver: Int) = apply { minVerSubtitle = ver }
		fun enabledWatermark(enabledWatermark: Boolean) =
			apply { this.enabledWatermark = enabledWatermark }

		/**
		 * Takes a snapshot: changing the Builder afterwards does not affect the returned config.
		 */
		fun get() = FlowConfig(this)
	}
}
