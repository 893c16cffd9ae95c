/*
 * Inflates the code-entry layout and looks up its close, title, subtitle, code field, error text,
 * resend timer, resend link and verify button once, as typed properties.
 */
package e.a.a.u

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.arya.wuanz.R
import e.a.a.w.c.p0.ProgressButton

/** View binding of res/layout/otp_layout.xml. */
class OtpLayoutBinding private constructor(val root: LinearLayout) {
    val otpContainer: LinearLayout = root
    val tvClose: TextView = root.findViewById(R.id.tv_close)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvSubtitle: TextView = root.findViewById(R.id.tv_subtitle)
    val etEnterOtp: EditText = root.findViewById(R.id.et_enter_otp)
    val tvErrorInfo: TextView = root.findViewById(R.id.tv_error_info)
    val tvResendTimer: TextView = root.findViewById(R.id.tv_resend_timer)
    val tvResend: TextView = root.findViewById(R.id.tv_resend)
    /**
     * The verify id must be a ProgressButton in the layout, or construction fails with a cast
     * error.
     */
    val llVerifyOtp: ProgressButton = root.findViewById(R.id.ll_verify_otp)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OtpLayoutBinding {
            // The parent only supplies layout params; attaching is done by hand when asked, and
            // the root must be a LinearLayout.
            val root = inflater.inflate(R.layout.otp_layout, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return OtpLayoutBinding(root)
        }
    }
}
