/*
 * Loads a drawable resource, or returns null when there is no context.
 */
package co.valmera.app.utils

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object DrawableUtils {
    fun getDrawable(@DrawableRes id: Int, context: Context?) = context?.let { ContextCompat.getDrawable(it, id) }
}
