/*
 * Inflates the live-session layout and looks up each of its views once, exposing the course,
 * duration, resource and offer views and the close, header, footer and view-details controls as
 * typed properties.
 */
package app.core.main.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.arya.wuanz.R

/** View binding of res/layout/live_session.xml. */
class LiveSessionBinding private constructor(val root: LinearLayout) {
    /**
     * Same object as root.
     */
    val contentLayout: LinearLayout = root
    /**
     * Lookups run at construction; a missing id fails here, since a null result is assigned to a
     * non-null property.
     */
    val closeButton: TextView = root.findViewById(R.id.close_button)
    val headerView: View = root.findViewById(R.id.header_view)
    val footerView: View = root.findViewById(R.id.footer_view)
    val courseImage: ImageView = root.findViewById(R.id.course_image)
    val courseName: TextView = root.findViewById(R.id.course_name)
    val courseDescription: TextView = root.findViewById(R.id.course_description)
    val durationIcon: ImageView = root.findViewById(R.id.duration_icon)
    val durationHeading: TextView = root.findViewById(R.id.duration_heading)
    val durationSubHeading: TextView = root.findViewById(R.id.duration_sub_heading)
    val resourceIcon: ImageView = root.findViewById(R.id.resource_icon)
    val resourceHeading: TextView = root.findViewById(R.id.resource_heading)
    val resourceSubHeading: TextView = root.findViewById(R.id.resource_sub_heading)
    val offerGroup: View = root.findViewById(R.id.offer_group)
    val offerIcon: ImageView = root.findViewById(R.id.offer_icon)
    val offerText: TextView = root.findViewById(R.id.offer_text)
    val viewDetailsButton: View = root.findViewById(R.id.view_details_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveSessionBinding {
            // The parent only supplies layout params; attaching happens by hand when asked, and
            // the layout's root must be a LinearLayout or the cast throws.
            val root = inflater.inflate(R.layout.live_session, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return LiveSessionBinding(root)
        }
    }
}
