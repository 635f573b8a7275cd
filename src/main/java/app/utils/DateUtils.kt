package app.utils

import java.text.NumberFormat
import java.util.Locale

/** Date, time, duration and number formatting that the screens share. */
object DateUtils {
    /** A "HH:mm" time as the user reads it, e.g. "9:05 AM"; empty for a time not set. */
    fun formatTime(time: String?): CharSequence? {
        val minutes = minutesOfDay(time) ?: return ""
        val hour = (minutes / 60 + 11) % 12 + 1
        return String.format(Locale.US, "%d:%02d %s", hour, minutes % 60, if (minutes < 12 * 60) "AM" else "PM")
    }

    /** The "HH:mm" time [hours] later, past midnight into the next day; a time not set stays as it is. */
    fun incrementTime(time: String?, hours: Int): String {
        val minutes = minutesOfDay(time) ?: return time.orEmpty()
        val next = Math.floorMod(minutes + hours * 60, 24 * 60)
        return String.format(Locale.US, "%02d:%02d", next / 60, next % 60)
    }

    private fun minutesOfDay(time: String?): Int? {
        val parts = time?.split(":")
        if (parts == null || parts.size != 2) return null
        val hour = parts[0].toIntOrNull() ?: return null
        val minute = parts[1].toIntOrNull() ?: return null
        return if (hour in 0..23 && minute in 0..59) hour * 60 + minute else null
    }

    fun isTextNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    fun getNumberFormatter(): NumberFormat = NumberFormat.getNumberInstance()

    /** "h:mm:ss" or "mm:ss" to milliseconds; throws when [duration] is null or not in that form. */
    fun parseDurationToMillis(duration: String?): Long =
        duration!!.split(":").fold(0L) { total, part -> total * 60 + part.trim().toLong() } * 1000
}
