/*
 * Small helpers; isAtLeast is false for null, and disabled views are shown at half opacity.
 */
package e.a.a.w.c.p0

import android.view.View

fun String?.isNotNullOrEmpty() = !isNullOrEmpty()

fun Int?.isAtLeast(min: Int) = this != null && this >= min

fun Boolean.toVisibility() = if (this) View.VISIBLE else View.GONE

fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}
