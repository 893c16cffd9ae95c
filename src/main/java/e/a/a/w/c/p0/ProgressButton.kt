package e.a.a.w.c.p0

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/** A button of an icon and a label; the icon is left out while its action is running. */
class ProgressButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val icon = ImageView(context).also { addView(it) }
    private val label = TextView(context).also { it.setTextColor(Color.WHITE); addView(it) }

    fun setButtonState(inProgress: Boolean, text: String, @DrawableRes iconRes: Int) {
        icon.setImageResource(iconRes)
        icon.visibility = (!inProgress).toVisibility()
        label.text = text
    }
}
