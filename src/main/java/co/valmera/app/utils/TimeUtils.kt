/*
 * Formats the current moment in UTC with the given pattern, using US locale digits and names.
 */
package co.valmera.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    fun getCurrentTimeInUtc(pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
}
