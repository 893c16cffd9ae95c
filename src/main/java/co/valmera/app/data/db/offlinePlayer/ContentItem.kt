/*
 * One offline video record, kept as a row of the content table whose columns carry these same
 * names; maximums default to -1, counts and durations to 0.
 */
package co.valmera.app.data.db.offlinePlayer

data class ContentItem(
    val id: String,
    val courseId: Int,
    val courseName: String,
    val originalCourseId: Int,
    val subscriberId: Int,
    val path: String,
    val expiryDateCourse: Long,
    val numOfflineViews: Int = 0,
    val numOfflineDuration: Long = 0,
    val videoMaxCount: Int = -1,
    val videoMaxDuration: Long = -1,
    val videoViewCount: Int = 0,
    val videoDuration: Long = 0,
    val lastSeek: Long = 0,
    val videoDurationAvailable: Long = 0,
    val isMaxDurationSet: Int = 0,
    val isMaxCountSet: Int = 0,
    val lastSyncTime: String? = null
)
