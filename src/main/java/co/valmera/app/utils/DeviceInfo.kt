/*
 * Lists manufacturer, model, Android release and the app's package name, in that order.
 */
package co.valmera.app.utils

import android.content.Context
import android.os.Build

class DeviceInfo(private val context: Context) {
    fun getDeviceDetails() = listOf(Build.MANUFACTURER, Build.MODEL, "Android ${Build.VERSION.RELEASE}", context.packageName)
}
