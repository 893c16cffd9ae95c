/*
 * Parsed entries of the offline activity reply; every field is nullable, so a missing JSON key
 * reads as null.
 */
package co.valmera.app.data.model.offline

data class OfflineActivity(val outputData: OutputData?)

data class OutputData(
    val contentId: String?,
    val url: String?,
    val toRemove: Int?,
    val maxCount: Int?,
    val viewCount: Int?,
    val maxDuration: Long?,
    val duration: Long?,
    val lastSeek: Long?,
    val courseExpiryTime: Long?,
    val courseName: String?,
    val originalCourseId: Int?,
    val subscriberId: Int?
)
