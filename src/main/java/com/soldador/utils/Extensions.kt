/*
 * Helpers that scale dp to pixels, label a weekday, and move a Date to the first or last
 * millisecond of its day in the default time zone.
 */
package com.soldador.utils

import android.content.Context
import android.util.DisplayMetrics

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun convertDpToPixel(dp: Float, context: Context): Float {
    // Scales by screen density over the 160-dpi baseline, so at 480 dpi, 10dp becomes 30px.
    return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

fun dayFromTimestamp(time: Long): String {
    // The English locale gives names like "Mon", which are uppercased to "MON" whatever the device
    // language.
    val date = SimpleDateFormat("EEE", Locale.ENGLISH).format(Date(time))
    return date.uppercase(Locale.ENGLISH)
}

fun Date.setDayStartTime(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.time
}

fun Date.setDayEndTime(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.set(Calendar.HOUR_OF_DAY, 23)
    calendar.set(Calendar.MINUTE, 59)
    calendar.set(Calendar.SECOND, 59)
    // Together with setDayStartTime, this bounds a whole day inclusively.
    calendar.set(Calendar.MILLISECOND, 999)
    return calendar.time
}
