/*
 * Course content as Gson parses it from the course reply: details, duration and resource icon
 * texts, and an optional coupon emblem, with every field nullable.
 */
package co.valmera.app.data.model.liveClasses

data class LiveSessionCourse(
    val details: Details?,
    val durationText: IconText?,
    val resourseDataText: IconText?,
    val metaData: MetaData?
) {
    data class Details(val name: String?, val description: String?, val imageUrl: String?)
    data class IconText(val iconUrl: String?, val heading: String?, val subHeading: String?)
    data class MetaData(val couponEmblem: CouponEmblem?)
    data class CouponEmblem(val iconUrl: String?, val text: String?)
}
