/*
 * Tests OfflineDownloadWrapper's sync calls against the local stub server that StubServerRule
 * starts for each test. Each test seeds stored ContentItems through store and calls a wrapper
 * method. Replies arrive asynchronously, so the test then polls with waitUntil until a callback
 * has been recorded or a DataManager value has changed. Only then does it assert. The shared
 * callback just appends what it receives to synced and errors, so tests check counts and order.
 */
package co.valmera.app.utils

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.db.offlinePlayer.ContentItem
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.offline.manager.OfflineDownloadTracker
import e.a.a.w.c.t.q.OtpViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import stubs.server.StubServerRule
import stubs.server.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OfflineDownloadWrapperTest {
    @get:Rule
    val stub = StubServerRule()
    private val app = getApplication() as ValmeraApplication
    private val dataManager = app.dataManager
    private val synced = mutableListOf<List<ContentItem>?>()
    private val errors = mutableListOf<RetrofitException?>()
    private val callback = object : OfflineDownloadWrapper.OfflineDownloadCallback {
        override fun onError(error: RetrofitException?) { errors += error }
        override fun onSynced(contentItems: List<ContentItem>?) { synced += contentItems }
    }

    /**
     * Saves one item per argument, with ids video-1, video-2 and so on, and that argument as its
     * offline views. Every item gets an offline duration of 120, so store(3, 1) gives video-1 with
     * 3 views and video-2 with 1.
     */
    private fun store(vararg views: Int) = views.forEachIndexed { i, count ->
        dataManager.saveContent(ContentItem("video-${i + 1}", 7, "English", 70, 5, "http://localhost/video-${i + 1}.mp4",
            1_900_000_000_000, numOfflineViews = count, numOfflineDuration = 120, lastSeek = 60))
    }

    private fun counters() = dataManager.getContentItems().map { it.numOfflineViews to it.numOfflineDuration }

    @Test
    fun payloadCarriesEachItemAndTheCount() {
        store(2, 1)
        // With store(2, 1), the first entry carries video-1's 2 views, its 120 duration, the
        // action "view" and its url. videosCount is the list size, 2, and an empty list still
        // gives 0.
        val payload = OfflineDownloadWrapper.buildSyncPayload(dataManager.getContentItems())
        val first = payload.getAsJsonArray("offlineContents")[0].asJsonObject
        assertEquals(listOf("video-1", "2", "120", "view", "http://localhost/video-1.mp4", "2"),
            listOf("contentId", "views", "duration", "action", "url").map { first[it].asString } + payload["videosCount"].asString)
        assertEquals(0, OfflineDownloadWrapper.buildSyncPayload(emptyList())["videosCount"].asInt)
    }

    @Test
    fun loggedInSyncAppliesServerReply() {
        val login = OtpViewModel(dataManager)
        login.generateOtp("9876543210", 1, "login", "IN", true, "test")
        waitUntil { stub.server.sessions.isNotEmpty() }
        // The stub keeps each session's code, so the newest session's key and code complete the
        // login without any SMS.
        login.verifyOtp(stub.server.sessions.keys.last(), stub.server.sessions.values.last().code, "9876543210", "IN")
        waitUntil { dataManager.accessToken != null }
        store(3, 1)
        // Creates video-1's download file so the assertion can show that the sync removes it.
        val download = File(app.filesDir, "downloads/video-1.mp4").apply { parentFile!!.mkdirs(); writeText("video") }
        OfflineDownloadWrapper.performSync(dataManager, OfflineDownloadTracker(app), dataManager.getContentItems(), true, callback)
        // A deletion start time above zero shows that the reply has been applied.
        waitUntil { dataManager.offlineDeletionStartTime > 0 }
        val kept = dataManager.getContentItems().single()
        // The stub adds up 3 views for video-1 and flags it for removal against its data.json
        // limits. Only video-2 survives, with 1 counted view and zeroed offline counters, while
        // onSynced still receives both items.
        assertEquals(listOf(2, false, "video-2", 10, 7200L, 1, 0, 0L), listOf(synced.single()?.size, download.exists(),
            kept.id, kept.videoMaxCount, kept.videoMaxDuration, kept.videoViewCount, kept.numOfflineViews, kept.numOfflineDuration))
    }

    @Test
    fun failedSyncReachesOnErrorOnlyWhenHandled() {
        store(3)
        val items = dataManager.getContentItems()
        // Without a login the stub answers 401, and only the call passing true may report it to
        // onError.
        OfflineDownloadWrapper.performSync(dataManager, null, items, false, callback)
        OfflineDownloadWrapper.performSync(dataManager, null, items, true, callback)
        waitUntil { errors.size == 1 }
        // Once the server has stopped, the request gets no HTTP reply, so this error carries no
        // response and its code is null.
        stub.server.stop()
        OfflineDownloadWrapper.performSync(dataManager, null, items, true, callback)
        waitUntil { errors.size == 2 }
        assertEquals(listOf(401, null), errors.map { it?.response?.code() })
        assertEquals(items to 0L, dataManager.getContentItems() to dataManager.offlineDeletionStartTime)
    }

    @Test
    fun unauthenticatedSyncZeroesCounters() {
        store(2)
        // The stub replies to this route with an empty object, so the zeroed counters must come
        // from the wrapper itself.
        OfflineDownloadWrapper.performSyncUnAuthenticated(dataManager, dataManager.getContentItems())
        waitUntil { counters() == listOf(0 to 0L) }
    }
}
