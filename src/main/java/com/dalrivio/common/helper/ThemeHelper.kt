/*
 * Maps the saved skin name to AppCompat's default night mode. applySavedTheme reads SkinSettings
 * and calls one setter; each setter stores its name before applying the matching mode, so the
 * saved name and active mode stay paired.
 */
package com.dalrivio.common.helper

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode

object ThemeHelper {
    fun applySavedTheme(context: Context) {
        // Any unset or unknown name selects system mode, which also rewrites the stored name to
        // "system".
        when (SkinSettings.skinName) {
            "day" -> setDayMode()
            "night" -> setNightMode()
            else -> setSystemMode()
        }
    }

    fun canSwitch(context: Context): Boolean {
        return true
    }


    fun setDayMode() {
        SkinSettings.skinName = "day"
        setDefaultNightMode(MODE_NIGHT_NO)
    }

    fun setSystemMode() {
        SkinSettings.skinName = "system"
        setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM)
    }

    fun setNightMode() {
        SkinSettings.skinName = "night"
        setDefaultNightMode(MODE_NIGHT_YES)
    }
}
