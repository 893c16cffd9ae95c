/*
 * Adds hide(), which sets GONE so the view also gives up its layout space.
 */
package app.core.main.ui.utils.extensions

import android.view.View

fun View.hide() {
    visibility = View.GONE
}
