/*
 * Shows the one-time-code sheet for the email or phone given in the launching intent, and finishes
 * with RESULT_OK when the sheet reports either kind of verification through the callback it was
 * handed.
 */
package app.auth.otp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.auth.otp.sheet.OtpBottomSheet
import co.valmera.app.ValmeraApplication
import e.a.a.w.b.ViewModelFactory
import e.a.a.w.c.t.OtpSheetCallback

class LoginActivity : AppCompatActivity(), OtpSheetCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start, so a recreated activity does not open a second sheet.
        if (savedInstanceState == null) {
            val factory = ViewModelFactory((application as ValmeraApplication).dataManager)
            OtpBottomSheet(factory, intent.getStringExtra("email"), this, javaClass.simpleName, intent.getStringExtra("phone"))
                .show(supportFragmentManager, "otp")
        }
    }

    override fun onPhoneVerified() = finishVerified()

    override fun onEmailVerified() = finishVerified()

    private fun finishVerified() {
        setResult(RESULT_OK)
        finish()
    }
}
