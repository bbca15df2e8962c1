/*
 * Holds optional references to one SubtitleInfo and one SubtitleExtInfo, and when a
 * LabelStatusUpdatedIntent arrives it asks each bound object to refresh its font size. The setters
 * must run before the broadcast to take effect, and a null or unset reference is skipped.
 */
package com.dalrivio.veflow.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alvaza.models.internal.LabelStatusUpdatedIntent
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo

/**
 * Refreshes the font size of the bound subtitles when a label status update arrives.
 */
class CaptionBroadcastReceiver : BroadcastReceiver() {
    private var subtitleExtInfo: SubtitleExtInfo? = null
    private var subtitleInfo: SubtitleInfo? = null

    fun setSubtitleExtInfo(extInfo: SubtitleExtInfo?) {
        this.subtitleExtInfo = extInfo
    }

    fun setSubtitleInfo(info: SubtitleInfo?) {
        this.subtitleInfo = info
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // Only this intent type triggers a refresh; any other intent delivered here is ignored.
        if (intent is LabelStatusUpdatedIntent) {
            subtitleInfo?.refreshFontSize()
            subtitleExtInfo?.refreshFontSize()
        }
    }
}
