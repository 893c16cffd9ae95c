/*
 * Reports offline video views and watch time to the server and applies the server's reply to local
 * storage. buildSyncPayload turns ContentItems into a JSON body. performSync sends that body and,
 * on HTTP 200, first calls onSynced. It then uses an IO coroutine to apply the returned
 * activities, zero local counters and stamp offlineDeletionStartTime. performSyncUnAuthenticated
 * sends the same body through another endpoint and resets counters on any response, ignoring the
 * body and failures.
 */
package co.valmera.app.utils

import android.net.Uri
import android.text.TextUtils
import co.valmera.app.data.DataManager
import co.valmera.app.data.db.offlinePlayer.ContentItem
import co.valmera.app.data.model.offline.OfflineActivity
import co.valmera.app.data.model.offline.OfflineActivityResponse
import co.valmera.app.data.model.offline.ResData
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.offline.manager.OfflineDownloadTracker
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object OfflineDownloadWrapper {

    /**
     * Maps each item to a ResData typed as video with the fixed action "view". Each ResData
     * carries course ids, duration and view counts with their limits, last seek, path, expiry and
     * subscriber. videosCount takes contentItemList.size, so an empty list sends 0.
     */
    fun buildSyncPayload(contentItemList: List<ContentItem>): JsonObject {
        val totalUpdatedViewDurationListRes = ArrayList<ResData>()
        contentItemList.forEach { item ->
            totalUpdatedViewDurationListRes.add(
                ResData(
                    item.courseId,
                    item.id,
                    AppConstants.ContentType.VIDEO.value,
                    item.numOfflineDuration,
                    item.videoMaxDuration,
                    item.numOfflineViews,
                    item.videoMaxCount,
                    item.lastSeek,
                    item.path,
                    "view",
                    item.expiryDateCourse,
                    item.courseName,
                    item.originalCourseId,
                    item.subscriberId,
                )
            )
        }
        val param = JsonObject()
        param.add("offlineContents", Gson().toJsonTree(totalUpdatedViewDurationListRes))
        param.addProperty("videosCount", contentItemList.size)
        return param
    }

    @JvmStatic
    fun performSync(
        dataManager: DataManager,
        downloadTracker: OfflineDownloadTracker?,
        contentItemList: List<ContentItem>,
        shouldHandleError: Boolean,
        callback: OfflineDownloadCallback?
    ) {
        val param = buildSyncPayload(contentItemList)
        val callable = dataManager.updateOfflineActivity(dataManager.accessToken, param)
        println("performSync")
        callable.enqueue(object : Callback<OfflineActivityResponse> {
            override fun onResponse(call: Call<OfflineActivityResponse>, response: Response<OfflineActivityResponse>) {
                println("onResponse Sync")
                // Only exactly 200 counts as success. A 204, for example, falls into the error
                // branch and changes nothing locally.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // onSynced fires before the IO work below starts, so the caller is notified
                    // before server activities are applied and counters are reset.
                    callback?.onSynced(contentItemList)
                    CoroutineScope(Dispatchers.IO).launch {
                        // Server activities are written before the local counters are zeroed. A
                        // null body or null data skips this step, but the reset still runs.
                        syncOfflineActivities(dataManager, downloadTracker, response.body()?.data)
                        contentItemList.forEach {
                            // Items without offline views and offline duration need no reset
                            if (it.numOfflineViews != 0 || it.numOfflineDuration != 0L) {
                                // Sets the item's offline count back to 0 and records the current
                                // UTC time, its available duration and last seek.
                                dataManager.updateContentOfflineCountQuery(it.id, 0)
                                dataManager.updateCurrentWatchContentDurationQuery(it.id, TimeUtils.getCurrentTimeInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), it.videoDurationAvailable.toLong(), it.lastSeek.toLong(), 0)
                            }
                        }
                        // Stamped only after a successful sync has finished its database updates.
                        dataManager.offlineDeletionStartTime = System.currentTimeMillis()
                        println("offlineDeletionStartTime 2: ${dataManager.offlineDeletionStartTime}")
                    }
                } else {
                    // When shouldHandleError is false, a non-200 reply is dropped silently and
                    // local data stays as it was.
                    if (shouldHandleError) {
                        val error = RetrofitException.httpError(response.raw().request.url.toString(), response, null)
                        callback?.onError(error)
                    }
                }
            }

            override fun onFailure(call: Call<OfflineActivityResponse>, t: Throwable) {
                println("onFailure Sync")
                if (shouldHandleError) {
                    // A throwable that is not a RetrofitException, such as a plain IO error,
                    // reaches onError as null.
                    callback?.onError(t as? RetrofitException)
                }
            }
        })
    }

    /**
     * Skips a null or empty list, null entries, entries without outputData and entries with an
     * empty contentId.
     */
    private fun syncOfflineActivities(dataManager: DataManager, downloadTracker: OfflineDownloadTracker?, offlineActivities: ArrayList<OfflineActivity>?) {
        if (offlineActivities.isNullOrEmpty()) return
        offlineActivities.forEach { activity ->
            if (activity == null) return@forEach
            val outputData = activity.outputData ?: return@forEach
            if (TextUtils.isEmpty(outputData.contentId)) return@forEach
            // A removal order deletes the download by its url (only when a tracker was passed) and
            // the stored content, then moves on without syncing that entry.
            if (outputData.toRemove == AppConstants.YesNo.YES.value) {
                downloadTracker?.removeDownload(Uri.parse(outputData.url))
                dataManager.removeContent(outputData.contentId!!)
                return@forEach
            }
            if (!TextUtils.isEmpty(outputData.contentId)) {
                // Missing limits and counts default to -1, while lastSeek, expiry and course name
                // default to 0, 0 and "".
                val maxCount: Int = outputData.maxCount ?: -1
                val viewCount: Int = outputData.viewCount ?: -1
                val minSeek: Long = outputData.maxDuration ?: -1
                val duration: Long = outputData.duration ?: -1
                val lastSeek: Long = outputData.lastSeek ?: 0
                val originalCourseId = outputData.originalCourseId ?: -1
                val subscriberId = outputData.subscriberId ?: -1
                // The server's maxDuration is stored as minSeek. Each flag is 1 only when its
                // value was present: maxDuration 600 gives 1, null gives -1 and thus 0; maxCount 3
                // gives 1.
                dataManager.syncContentQuery(
                    outputData.contentId!!,
                    maxCount,
                    viewCount,
                    minSeek,
                    duration,
                    lastSeek,
                    if (minSeek != -1L) 1 else 0,
                    if (maxCount != -1) 1 else 0,
                    TimeUtils.getCurrentTimeInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
                    outputData.courseExpiryTime ?: 0L,
                    outputData.courseName ?: "",
                    originalCourseId,
                    subscriberId
                )
            }
        }
    }

    @JvmStatic
    fun performSyncUnAuthenticated(dataManager: DataManager, contentItemList: List<ContentItem>) {
        val param = buildSyncPayload(contentItemList)
        val callable = dataManager.updateOfflineActivityUnAuthenticated(dataManager.accessToken, param)
        callable.enqueue(object : Callback<OfflineActivityResponse> {

            // Resets counters for every response, whatever its status code, and never reads the
            // body or calls any callback.
            override fun onResponse(call: Call<OfflineActivityResponse>, response: Response<OfflineActivityResponse>) {
                CoroutineScope(Dispatchers.IO).launch {
                    contentItemList.forEach {
                        // Items without offline views and offline duration need no reset
                        if (it.numOfflineViews != 0 || it.numOfflineDuration != 0L) {
                            dataManager.updateContentOfflineCountQuery(it.id, 0)
                            dataManager.updateCurrentWatchContentDurationQuery(it.id, TimeUtils.getCurrentTimeInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), it.videoDurationAvailable.toLong(), it.lastSeek.toLong(), 0)
                        }
                    }
                }
            }

            // A failed call leaves local counters untouched.
            override fun onFailure(call: Call<OfflineActivityResponse>, t: Throwable) {

            }
        })
    }

    /**
     * Implemented by callers of performSync; onError may receive null, and onSynced gets the same
     * list that was sent.
     */
    interface OfflineDownloadCallback {
        fun onError(error: RetrofitException?)
        fun onSynced(contentItems: List<ContentItem>?)
    }
}
