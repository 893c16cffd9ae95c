/*
 * Non-null record of one content item's view counts, limits, seek position, source url, action and
 * course data.
 */
package co.valmera.app.data.model.offline

data class ResData(
    val courseId: Int,
    val contentId: String,
    val type: Int,
    val duration: Long,
    val maxDuration: Long,
    val views: Int,
    val maxCount: Int,
    val lastSeek: Long,
    val url: String,
    val action: String,
    val courseExpiryTime: Long,
    val courseName: String,
    val originalCourseId: Int,
    val subscriberId: Int
)
