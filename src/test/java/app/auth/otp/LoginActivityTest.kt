/*
 * Drives the login screen under Robolectric against a stub server that records each code session:
 * phone and email success, the resend countdown across stop and start, repeated wrong codes, and
 * an offline start with a short number. The main looper is paused, so time passes only through
 * elapse or idle calls.
 */
package app.auth.otp

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.auth.otp.sheet.OtpBottomSheet
import co.arya.wuanz.R
import co.valmera.app.ValmeraApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServerRule
import stubs.server.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val stub = StubServerRule()
    private lateinit var login: ActivityController<LoginActivity>
    /**
     * Found by the tag LoginActivity shows it with; null once dismissed.
     */
    private val sheet get() = login.get().supportFragmentManager.findFragmentByTag("otp") as OtpBottomSheet?
    private val otp get() = view(R.id.et_enter_otp)
    /**
     * These lookups need the sheet present; the !! throws once it closes.
     */
    private val verifyButton get() = sheet!!.requireView().findViewById<View>(R.id.ll_verify_otp)

    private fun view(id: Int) = sheet!!.requireView().findViewById<TextView>(id)

    private fun text(id: Int) = view(id).text.toString()

    private fun launch(extra: String, value: String) {
        login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra(extra, value)).setup()
    }

    /**
     * Advances the paused main looper's clock, running timers and callbacks that fall due.
     */
    private fun elapse(seconds: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Waits for the countdown of a new code and returns the code that the server sent. */
    private fun awaitCode(): String {
        waitUntil { elapse(1); view(R.id.tv_resend_timer).isShown }
        // The newest session is taken, so after a resend this is the second code.
        return stub.server.sessions.values.last().code
    }

    private fun verify(code: String) {
        otp.text = code
        verifyButton.performClick()
    }

    private fun assertLoggedIn() {
        waitUntil { login.get().isFinishing }
        assertEquals(RESULT_OK, shadowOf(login.get()).resultCode)
        // The token comes from verifyOtp's success handler.
        assertNotNull((getApplication() as ValmeraApplication).dataManager.accessToken)
    }

    @Test
    fun phoneCodeVerifiesFromFourCharacters() {
        launch("phone", "9876543210")
        // Joined so one assertion checks title and subtitle, including the masked number.
        assertEquals("Verify your identity / Enter the code sent to 98******10", text(R.id.tv_title) + " / " + text(R.id.tv_subtitle))
        val code = awaitCode()
        // Too short a code must keep verify disabled.
        otp.text = code.take(3)
        assertEquals(false, verifyButton.isEnabled)
        verify(code)
        assertLoggedIn()
    }

    @Test
    fun emailCodeVerifiesAfterFingerprint() {
        launch("email", "asha@example.com")
        assertEquals("Enter the code sent to asha@example.com", text(R.id.tv_subtitle))
        verify(awaitCode())
        assertLoggedIn()
    }

    @Test
    fun countdownPausesWhileAwayThenOffersResend() {
        launch("phone", "9876543210")
        awaitCode()
        assertEquals("Resend code in 45 s", text(R.id.tv_resend_timer))
        // Ten stopped seconds must not count: after restart and one more second the timer reads
        // 43.
        login.stop()
        elapse(10)
        login.start()
        elapse(1)
        assertEquals("Resend code in 43 s", text(R.id.tv_resend_timer))
        elapse(44)
        view(R.id.tv_resend).performClick()
        awaitCode()
        // The resend opened a second session and restarted the timer at 45.
        assertEquals(2 to "Resend code in 45 s", stub.server.sessions.size to text(R.id.tv_resend_timer))
    }

    @Test
    fun wrongCodeShowsInlineErrorAndThirdClosesSheet() {
        launch("phone", "9876543210")
        // Picks a code guaranteed to differ from the one sent.
        val wrong = if (awaitCode() == "1111") "2222" else "1111"
        verify(wrong)
        waitUntil { view(R.id.tv_error_info).isShown }
        val red = ContextCompat.getDrawable(login.get(), R.drawable.shape_rectangle_red_outline)!!
        // Drawables from the same resource share constant state, so this checks that the field
        // shows the red outline.
        assertEquals(red.constantState, otp.background.constantState)
        otp.append("1")
        assertEquals(false, view(R.id.tv_error_info).isShown)
        // Two more wrong codes make three in all, which closes the sheet with a toast.
        repeat(2) { verify(wrong) }
        waitUntil { sheet == null }
        assertEquals("Too many wrong codes, please request a new one", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineShortPhoneShowsMessagesAndCloseDismisses() {
        // No active network makes isNetworkAvailable false.
        shadowOf(getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        launch("phone", "12345")
        shadowOf(getMainLooper()).idle()
        // The snackbar is looked up in the sheet dialog's window rather than the activity's.
        val message = sheet!!.dialog!!.window!!.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("No internet connection", message.text.toString())
        assertEquals("Please enter a valid mobile number", text(R.id.tv_subtitle))
        view(R.id.tv_close).performClick()
        shadowOf(getMainLooper()).idle()
        assertNull(sheet)
    }
}
