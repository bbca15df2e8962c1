package app.media

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DurationFormatter {
    /**
     * A media duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    @JvmStatic
    fun format(durationMs: Long): String {
        val totalSeconds = durationMs / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Dates and times as "yyyy-MM-dd HH:mm:ss" (times) or "yyyy-MM-dd HH:mm" (dates shown to the user).
     */
    object DateFormatter {
        private const val TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
        private const val DATE_PATTERN = "yyyy-MM-dd HH:mm"

        @JvmStatic
        fun formatTime(timeMs: Long): String =
            SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(Date(timeMs))

        /**
         * The reverse of formatTime; a string that does not parse gives 0.
         */
        @JvmStatic
        fun parseTime(time: String): Long = try {
            SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(time)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }

        @JvmStatic
        fun formatDate(timeMs: Long): String =
            SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(Date(timeMs))
    }
}
