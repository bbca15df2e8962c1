/*
 * Formats durations and timestamps as text and builds a day's millisecond range as a CurrentDate.
 */
package com.rensavex.psimage.util

import com.rensavex.psimage.entity.CurrentDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ThisUtils {

    @JvmStatic
    fun transformTime(millis: Long, needHour: Boolean = false): String {
        // Up to one hour inclusive gives minutes and seconds unless needHour is set: 125000 gives
        // 02:05, 3600000 gives 60:00, 3723000 gives 01:02:03.
        return if (millis <= 3600 * 1000 && !needHour) {
            String.format(
                Locale.CHINA,
                "%02d:%02d",
                millis / 1000 / 60,
                millis / 1000 % 60
            )
        } else {
            String.format(
                Locale.CHINA,
                "%02d:%02d:%02d",
                millis / 1000 / 60 / 60,
                millis / 1000 / 60 % 60,
                millis / 1000 % 60
            )
        }
    }

    @JvmStatic
    fun transformMicrosecond(ms: Long): String {
        // Shows the seconds within the current minute and then hundredths; whole minutes are
        // dropped, so 65430 gives 00:05:43.
        return String.format(Locale.CHINA, "00:%02d:%02d", ms % 60000 / 1000, ms % 1000 / 10)
    }

    @JvmStatic
    fun stampToDate(year: Int, month: Int, day: Int): CurrentDate {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1) // 月份从 0 开始，所以减 1
        calendar.set(Calendar.DAY_OF_MONTH, day)
        // 将时间设置为 00:00:00
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val start = calendar.timeInMillis
        // The last millisecond of the range, taking the day as 86400000 ms from local midnight.
        val end = calendar.timeInMillis + 86400000 - 1
        return CurrentDate(start, end)
    }

    @JvmStatic
    fun stampSimpleDateDate(time: Long): String {
        val date = Date(time)
        // Uses the default locale and time zone; a new formatter on each call means no
        // SimpleDateFormat instance is shared.
        val simpleDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return simpleDate.format(date)
    }
}
