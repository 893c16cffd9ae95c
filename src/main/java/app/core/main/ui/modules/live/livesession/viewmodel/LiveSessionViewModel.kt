/*
 * Keeps live-session state across configuration changes: it fetches a course through the
 * application's data manager into observable details, and holds background state, trial visibility
 * and trial mode for the screen to share. Setters write LiveData values directly, so they belong
 * on the main thread.
 */
package app.core.main.ui.modules.live.livesession.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.liveClasses.LiveSessionCourse
import co.valmera.app.data.model.liveClasses.LiveSessionCourseDetails
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveSessionViewModel(application: Application) : AndroidViewModel(application) {
    private val courseDetailsLiveData = MutableLiveData<LiveSessionCourseDetails>()
    private val backgroundState = MutableLiveData<Boolean>()
    private val trialVisibility = MutableLiveData<Boolean>()
    /**
     * Public and writable, unlike the LiveData fields above, so any holder of this view model can
     * set the selected course.
     */
    val courseDetailsData = MutableLiveData<LiveSessionCourse?>()
    var isTrialMode = false
    var course: LiveSessionCourse? = null
    val courseDetails get() = course

    fun loadCourseDetails(courseId: Int) {
        // Callbacks arrive on the main executor set in the data manager, which allows setting the
        // value directly; a reply without a body, such as an HTTP error, keeps the old value.
        getApplication<ValmeraApplication>().dataManager.getCourseDetails(courseId).enqueue(object : Callback<LiveSessionCourseDetails> {
            override fun onResponse(call: Call<LiveSessionCourseDetails>, response: Response<LiveSessionCourseDetails>) {
                response.body()?.let { courseDetailsLiveData.value = it }
            }

            override fun onFailure(call: Call<LiveSessionCourseDetails>, t: Throwable) {
                // On failure observers receive nothing; only the log records it.
                Log.w("LiveSession", "Course $courseId not loaded", t)
            }
        })
    }

    fun getCourseDetailsLiveData(): LiveData<LiveSessionCourseDetails> = courseDetailsLiveData

    fun getBackgroundState(): LiveData<Boolean> = backgroundState

    fun setBackgroundState(isBackground: Boolean) {
        backgroundState.value = isBackground
    }

    fun getTrialVisibility(): LiveData<Boolean> = trialVisibility

    fun setTrialVisibility(visible: Boolean) {
        trialVisibility.value = visible
    }

    /** Analytics stand-in: the event goes to the log. */
    fun trackEvent(name: String) {
        Log.i(ANALYTICS_TAG, name)
    }

    companion object {
        const val ANALYTICS_TAG = "Analytics"
    }
}
