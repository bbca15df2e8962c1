/*
 * Room entity for one local editing draft, tracking its cloud copy through cloudId and cloudTime
 * so that sync state can be compared against updateTime.
 */
package com.dalrivio.veflow.db.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalrivio.veflow.cache.MediaHelper

@Keep
@Entity
class Draft(
	var ver: String,
	var name: String,
	var localpath: String,
	val createTime: Long,
	var updateTime: Long,
	var author: String = "1"
) {
	@PrimaryKey(autoGenerate = true)
	var id: Long = 0
	var cloudId: String? = null
	var cloudTime = 0L
	/**
	 * Current-version draft: ver "3", name formatted from time, and create and update time both
	 * set to time.
	 */
	constructor(time: Long, path: String) : this("3", MediaHelper.formatTime(time), path, time, time)

	/** 云端没有草稿或云端草稿早于本地更新时为 true */
	val isCancelCloud get() = cloudId == null || cloudTime < updateTime

	/** 判断草稿版本是否过低需要升级 */
	fun isUpgrade(): Boolean {
		return ver < "3"
	}

	/**
	 * id and the cloud fields sit outside the primary constructor, so they are copied by hand.
	 */
	fun onCopy(): Draft {
		return Draft(ver, name, localpath, createTime, updateTime, author).also {
			it.id = id
			it.cloudId = cloudId
			it.cloudTime = cloudTime
		}
	}
}
