/*
 * Checks the live session screen under Robolectric against a stub server: course 1 has a coupon
 * and course 2 has none, launch waits until the course name is bound, and picture-in-picture
 * changes are simulated by calling the callback directly.
 */
package app.livesession.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.core.main.ui.modules.live.livesession.viewmodel.LiveSessionViewModel
import co.arya.wuanz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServerRule
import stubs.server.waitUntil

@RunWith(RobolectricTestRunner::class)
class LiveSessionActivityTest {
    @get:Rule
    val stub = StubServerRule()
    private lateinit var activity: LiveSessionActivity

    private fun launch(courseId: Int, trialMode: Boolean = false) {
        val intent = Intent().putExtra("courseId", courseId).putExtra("trialMode", trialMode)
        activity = Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup().get()
        // The name arrives from the network, so other views are checked only after it is set.
        waitUntil { text(R.id.course_name).isNotEmpty() }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Returns visibilities in the order of the ids given.
     */
    private fun visibility(vararg ids: Int) = ids.map { activity.findViewById<View>(it).visibility }

    private fun chromeAfterBackground(isBackground: Boolean): List<Int> {
        // Calls the callback directly, which sets background state through the view model as a
        // real mode change would.
        activity.onPictureInPictureModeChanged(isBackground, Configuration())
        return visibility(R.id.close_button, R.id.header_view, R.id.footer_view)
    }

    @Test
    fun showsCourseWithCouponOffer() {
        launch(1)
        assertEquals(
            listOf("Spoken English Live", "Daily live classes", "12 weeks", "3 a week", "40 notes", "PDFs", "20% off with LIVE20"),
            listOf(R.id.course_name, R.id.course_description, R.id.duration_heading, R.id.duration_sub_heading,
                R.id.resource_heading, R.id.resource_sub_heading, R.id.offer_text).map(::text)
        )
        assertEquals(listOf(View.VISIBLE), visibility(R.id.offer_group))
    }

    @Test
    fun courseWithoutCouponHidesOfferAndViewDetailsHandsItOn() {
        launch(2)
        assertEquals(listOf(View.GONE), visibility(R.id.offer_group))
        activity.findViewById<View>(R.id.view_details_button).performClick()
        shadowOf(getMainLooper()).idle()
        // The provider returns the activity's existing view model, the same one the screen wrote
        // the course into.
        val viewModel = ViewModelProvider(activity).get(LiveSessionViewModel::class.java)
        assertEquals("Basic Maths", viewModel.courseDetailsData.value?.details?.name)
    }

    @Test
    fun backgroundStateHidesChromeExceptInTrialMode() {
        launch(1)
        // Entering background hides close, header and footer; leaving shows them again.
        assertEquals(List(3) { View.GONE }, chromeAfterBackground(true))
        assertEquals(List(3) { View.VISIBLE }, chromeAfterBackground(false))
        // A new launch gives a fresh activity and view model with trial mode on, where background
        // keeps the chrome.
        launch(1, trialMode = true)
        assertEquals(List(3) { View.VISIBLE }, chromeAfterBackground(true))
    }

    @Test
    fun closeTracksTrialEventAndFinishes() {
        launch(1)
        activity.findViewById<View>(R.id.close_button).performClick()
        // The close click logs the event under the analytics tag; only its last entry is checked.
        assertEquals("@@TrialCourseLiveClass", ShadowLog.getLogsForTag(LiveSessionViewModel.ANALYTICS_TAG).last().msg)
        assertTrue(activity.isFinishing)
    }
}
