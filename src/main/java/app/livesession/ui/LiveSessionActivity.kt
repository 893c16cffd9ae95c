/*
 * Shows a live course: it copies trial mode from the intent into the shared view model, adds the
 * details fragment and starts the fetch once, closes when trial visibility turns false, and
 * reports picture-in-picture changes as background state.
 */
package app.livesession.ui

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.core.main.ui.modules.live.livesession.viewmodel.LiveSessionViewModel

class LiveSessionActivity : AppCompatActivity() {
    private lateinit var viewModel: LiveSessionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(LiveSessionViewModel::class.java)
        viewModel.isTrialMode = intent.getBooleanExtra("trialMode", false)
        viewModel.getTrialVisibility().observe(this) { visible -> if (!visible) finish() }
        // Skipped on recreation, where the fragment is restored and the view model still holds the
        // course.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, LiveSessionDetailsFragment.create()).commit()
            // Without a courseId extra, id 0 is requested.
            viewModel.loadCourseDetails(intent.getIntExtra("courseId", 0))
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving by the home button moves the screen into picture-in-picture instead.
        enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        viewModel.setBackgroundState(isInPictureInPictureMode)
    }
}
