/*
 * Converts between milliseconds and seconds and formats a millisecond count as a clock string.
 */
package e.h.a.util

import java.util.Formatter
import java.util.Locale

object TimeUtils {
    /**
     * 毫秒转秒
     */
    @JvmStatic
    fun Long.toSeconds(): Float {
        // Float division keeps the fraction, so 1500 gives 1.5.
        return this / 1000f
    }

    /**
     * 秒转毫秒
     */
    @JvmStatic
    fun Float.toMillis(): Int {
        // The fraction is cut toward zero, so 1.2345 seconds gives 1234 ms.
        return (this * 1000).toInt()
    }


    /**
     * 毫秒转换为时间
     *
     * @param timeMs 毫秒
     * @param isAlwaysShowHour 是否一直显示小时
     * @param isShowSSS 是否显示毫秒
     * @return 时间
     */
    @JvmStatic
    fun formatTime(
        timeMs: Long,
        isAlwaysShowHour: Boolean = false,
        isShowSSS: Boolean = true
    ): String {
        // totalSeconds ends up as hours. Hours do not wrap at 24. Example: 3723456 gives "01:02:03.4", or
        // "02:03.4" with no hour.
        var time = timeMs
        var totalSeconds = (time / 1000).toInt()
        var tenths = (time % 1000).toInt()
        // Only tenths of a second are kept: 999 ms gives 9 and 99 ms gives 0.
        tenths /= 100
        val formatted: String
        val seconds = totalSeconds % 60
        totalSeconds /= 60
        val minutes = totalSeconds % 60
        totalSeconds /= 60
        // Digits are formatted for the default locale.
        val formatter = Formatter(StringBuilder(), Locale.getDefault())
        // The hour field appears once the total reaches one hour, or when isAlwaysShowHour is set;
        // otherwise minutes lead, so 65000 gives "01:05.0".
        if (totalSeconds > 0 || isAlwaysShowHour) {
            formatted = if (isShowSSS) formatter.format(
                "%02d:%02d:%02d.%1d", totalSeconds, minutes, seconds, tenths
            )
                .toString() else formatter.format(
                "%02d:%02d:%02d", totalSeconds, minutes, seconds
            ).toString()
        } else {
            formatted = if (isShowSSS) formatter.format("%02d:%02d.%1d", minutes, seconds, tenths)
                .toString() else formatter.format(
                "%02d:%02d", minutes, seconds
            ).toString()
        }
        return formatted
    }
}
