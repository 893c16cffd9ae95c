/*
 * Shows a non-cancellable bottom sheet that requests a one-time code as soon as its view is built,
 * then lets the user type the code and verify it. The code goes to the phone number when that is
 * non-empty, otherwise to the email address. Requests go through OtpViewModel, whose generate and
 * verify LiveData feed handleGenerateOtpState and handleVerifyState; these drive the countdown,
 * the error styling and the final callback. A successful generate stores the session id that later
 * verify calls send, and starts a one-second Handler countdown that ends by revealing the resend
 * link. onStop cancels the pending tick and onStart resumes it.
 */
package app.auth.otp.sheet

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.ViewModelProvider

import androidx.core.content.ContextCompat

import co.arya.wuanz.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import e.a.a.u.OtpLayoutBinding
import e.a.a.w.b.ApiException
import e.a.a.w.b.BaseBottomSheet
import e.a.a.w.b.ResourceStatus
import e.a.a.w.b.ViewModelFactory
import e.a.a.w.b.ViewResource
import e.a.a.w.c.p0.isAtLeast
import e.a.a.w.c.p0.isNotNullOrEmpty
import e.a.a.w.c.p0.setEnabledState
import e.a.a.w.c.p0.toVisibility
import e.a.a.w.c.t.OtpSheetCallback
import e.a.a.w.c.t.q.OtpViewModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.BiometricManager
import co.valmera.app.utils.DeviceInfo
import co.valmera.app.utils.DrawableUtils
import co.valmera.app.utils.NetworkUtils

import f.l.a.a.FingerprintResult
import f.l.a.a.i.StabilityLevel

import java.net.HttpURLConnection
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A non-empty phoneNumber selects the phone flow in every branch (request, title, verify,
 * callback); emailAddress is used only when it is null or empty.
 */
class OtpBottomSheet(
    private val vmFactory: ViewModelFactory,
    private val emailAddress: String?,
    private val bottomSheetCallback: OtpSheetCallback,
    private val loginSource: String?,
    private val phoneNumber: String? = null,
    private val extraParams: HashMap<String, String>? = null

) : BaseBottomSheet() {
    /**
     * Assigned in onCreateView; touching it earlier throws.
     */
    private lateinit var otpBinding: OtpLayoutBinding
    private lateinit var viewModel: OtpViewModel

    // Set in onStop so the countdown is restarted when the sheet comes back
    private var resendOnStart = false
    private var mode: Int = AppConstants.YesNo.NO.value
    /**
     * Incremented each time the countdown reaches zero and reset to 0 in setupViews.
     */
    private var resendCount: Int = 0

    /**
     * Starts at 46 to match resetCountdown(false); startCountdown decrements before the first
     * tick, so the first value shown is 45.
     */
    private var countdownSeconds = 46
    /**
     * Stays 0 until a generate response arrives, so a verify sent before that carries 0.
     */
    private var sessionId: Long = 0
    private var resendRunnable: Runnable? = null
    private var handler: Handler? = null

    /**
     * Re-evaluates the verify button and the error styling after every edit of the code field.
     */
    private val otpTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) = updateVerifyEnabled()
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before onCreateDialog reads theme.
        setStyle(STYLE_NORMAL, R.style.DialogStyleSheet)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)
        // Because the dialog cannot be cancelled, the back key is intercepted below and routed
        // through closeSheet so the keyboard is hidden before dismissal.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeSheet()
                true
            } else false
        }
        bottomSheetDialog.setCanceledOnTouchOutside(false)

        // Opens fully expanded instead of peeking.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        return bottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        otpBinding = OtpLayoutBinding.inflate(inflater, container, false)
        // Scoped to this fragment, so the ViewModel outlives view recreation but not the fragment.
        viewModel = ViewModelProvider(this, vmFactory)[OtpViewModel::class.java]
        // Set before the first request is made.
        viewModel.setDeviceInfo(getDeviceInfo())
        val mobileOrEmail = if (phoneNumber.isNotNullOrEmpty()) phoneNumber else emailAddress
        // Runs every time the view is created, so a recreated view requests a new code.
        viewModel.generateOtp(
            mobileOrEmail,
            viewModel.getOrganizationDetails()?.orgId,
            AppConstants.EventType.LOGIN_EVENT.eventType,
            viewModel.getCountryDetails()?.countryISO ?: "",
            phoneNumber.isNotNullOrEmpty(),
            loginSource
        )
        // Observers bind to viewLifecycleOwner, so results of the request above are still
        // delivered once the view is active.
        observeViewModel()
        bindClickListeners()
        setupViews()
        return otpBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Resumes after onStop with the remaining seconds, always in non-call mode. Example:
        // stopped at 30, restart decrements to 29 and the next tick shows 29.
        if (resendOnStart) {
            resendOnStart = false
            startCountdown(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels only the pending tick; countdownSeconds keeps its value.
        resendRunnable?.let { handler?.removeCallbacks(it) }
        resendOnStart = true
    }

    private fun bindClickListeners() = with(otpBinding) {
        tvResend.setOnClickListener {
            // clearErrorState only resets styling when the error is visible and the field is
            // non-empty.
            clearErrorState()
            requestOtp()
        }
        etEnterOtp.setOnClickListener {
            etEnterOtp.requestFocus()
        }
        llVerifyOtp.setOnClickListener {
            // Ignores taps while the field is empty; the button is also disabled below four
            // characters.
            if (otpBinding.etEnterOtp.text.toString().isEmpty()) return@setOnClickListener
            if (phoneNumber.isNotNullOrEmpty()) {
                viewModel.verifyOtp(
                    sessionId,
                    otpBinding.etEnterOtp.text.toString(),
                    phoneNumber,
                    viewModel.getCountryDetails()?.countryISO ?: ""
                )
            } else {
                // Email verification waits for the fingerprint callback and then verifies on the
                // main dispatcher. An exception thrown while setting this up is only printed, and
                // no verify request is sent.
                try {
                    BiometricManager(ValmeraApplication.context)
                        .getFingerprinter(3)
                        .getFingerprint(StabilityLevel.STABLE) { fingerPrintResult ->
                            CoroutineScope(Dispatchers.Main).launch {
                                handleFingerprint(fingerPrintResult)
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        tvClose.setOnClickListener {
            closeSheet()
        }
    }

    private fun observeViewModel() = with(viewModel) {
        // Both streams share the view's lifecycle and stop delivering once it is destroyed.
        getGenerateOtpLiveData().observe(viewLifecycleOwner) { handleGenerateOtpState(it) }
        getVerifyOtpLiveData().observe(viewLifecycleOwner) { handleVerifyState(it) }
    }

    private fun requestOtp() {
        // Hidden at once so a second tap cannot fire before the LOADING state hides it again.
        otpBinding.tvResend.visibility = View.GONE
        if (phoneNumber.isNotNullOrEmpty()) {
            // Both branches send the same arguments apart from the identifier; the boolean tells
            // the ViewModel which kind it is.
            viewModel.resendOtp(
                phoneNumber,
                viewModel.getOrganizationDetails()?.orgId,
                AppConstants.EventType.LOGIN_EVENT.eventType,
                viewModel.getCountryDetails()?.countryISO ?: "",
                phoneNumber.isNotNullOrEmpty(),
                loginSource
            )
        } else {
            viewModel.resendOtp(
                emailAddress,
                viewModel.getOrganizationDetails()?.orgId,
                AppConstants.EventType.LOGIN_EVENT.eventType,
                viewModel.getCountryDetails()?.countryISO ?: "",
                phoneNumber.isNotNullOrEmpty(),
                loginSource
            )
        }
    }

    private fun onCountdownTick(viaCall: Boolean) {
        // When the sheet is detached or hidden the method returns without reposting, so the
        // countdown stops there.
        if (!isAdded || !isVisible) return
        val context = requireContext()
        // At zero no further tick is posted: the timer is hidden and the resend link is shown.
        if (countdownSeconds <= 0) {
            resendCount++
            toggleResendVisibility(true)
            return
        }

        with(otpBinding) {
            tvResendTimer.visibility = View.VISIBLE
            tvResendTimer.setTextColor(ContextCompat.getColor(context, R.color.gray100))
            // The call variant uses the retry-via-call wording; both insert the remaining seconds.
            tvResendTimer.text = if (viaCall) getString(
                R.string.retry_via_call_in_seconds,
                countdownSeconds.toString()
            ) else getString(R.string.resend_code_in, countdownSeconds.toString())
        }

        // Chains the next tick. From 46 the user sees 45 down to 1, and the tick after that
        // reveals the resend link, about 46 seconds after the start.
        startCountdown(viaCall)
    }

    private fun handleFingerprint(fingerPrintResult: FingerprintResult) {
        // Uses the current text and session id with the email address; the fingerprint result is
        // not read here.
        viewModel.verifyOtp(
            sessionId,
            otpBinding.etEnterOtp.text.toString(),
            emailAddress,
            viewModel.getCountryDetails()?.countryISO ?: ""
        )
    }

    private fun handleVerifyState(resource: ViewResource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()

            // The sheet is dismissed before the callback runs, in both the phone and the email
            // branch.
            ResourceStatus.SUCCESS -> {
                hideLoading()
                if (phoneNumber.isNotNullOrEmpty()) {
                    closeSheet()
                    bottomSheetCallback.onPhoneVerified()
                } else {
                    closeSheet()
                    bottomSheetCallback.onEmailVerified()
                }
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                (resource.error as? ApiException)?.errorResponse?.let {
                    when (it.code) {
                        // A 400 keeps the sheet open, showing the error text and a red outline
                        // until the user edits or resends.
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            otpBinding.tvErrorInfo.visibility = View.VISIBLE
                            val gradientDrawable = DrawableUtils.getDrawable(
                                R.drawable.shape_rectangle_red_outline,
                                context
                            )
                            otpBinding.etEnterOtp.background = gradientDrawable
                        }

                        // A 406 closes the sheet and shows the server message.
                        HttpURLConnection.HTTP_NOT_ACCEPTABLE -> {
                            closeSheet()
                            showToast(it.message)
                        }

                        else -> showToast(it.message)
                    }
                }
            }

            else -> Unit
        }
    }

    private fun clearErrorState() {
        if (otpBinding.tvErrorInfo.visibility == View.VISIBLE) {
            // The error state stays while the field is empty, so clearing the text does not remove
            // the red outline.
            if (otpBinding.etEnterOtp.text.isNotEmpty()) {
                otpBinding.tvErrorInfo.visibility = View.GONE
                val gradientDrawableForSuccess = DrawableUtils.getDrawable(
                    R.drawable.shape_rectangle_filled_white_outline_gray_r6,
                    context
                )
                otpBinding.etEnterOtp.background = gradientDrawableForSuccess
            }
        }
    }

    private fun closeSheet() {
        hideKeyboard()
        dismiss()
    }

    private fun updateVerifyEnabled() {
        // Enabled only for four or more characters: "123" disables, "1234" enables.
        otpBinding.llVerifyOtp.setEnabledState(
            if (otpBinding.etEnterOtp.text.toString().isNotEmpty())
                otpBinding.etEnterOtp.text.length >= 4
            else false
        )
        clearErrorState()
    }

    private fun handleGenerateOtpState(resource: ViewResource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                // When offline, only the no-internet message is shown and the resend visibility is
                // left unchanged.
                if (!NetworkUtils.isNetworkAvailable(requireContext()))
                    showMessage(getString(R.string.no_internet_error))
                else {
                    // Hides the resend link while a code is being requested.
                    toggleResendVisibility(false)
                    showMessage(getString(R.string.lbl_otp_generate_msg))
                }

            }

            ResourceStatus.ERROR -> showToast(resource.error?.message)
            ResourceStatus.SUCCESS -> {
                (resource.data as GenerateOtpResponse?)?.let {
                    sessionId = it.sessionId
                }
                resetCountdown(false)
                startCountdown(false)

            }
            else -> Unit
        }
    }

    private fun setupViews() = with(otpBinding) {
        tvTitle.text =
            getString(if (phoneNumber.isNotNullOrEmpty()) R.string.verify_your_identity else R.string.verify_your_email_address)
        tvSubtitle.text = if (phoneNumber.isNotNullOrEmpty()) {
            // Masks indices 2 to 7, so "9876543210" is shown as "98******10". Numbers that fail
            // isAtLeast(9) get the invalid-number text instead.
            if (phoneNumber?.length.isAtLeast(9)) getString(
                R.string.enter_a_otp_sent_to_mobile_number_for_verification,
                phoneNumber?.replaceRange(2, 8, "******")
            ) else getString(R.string.enter_valid_mobile_numer)
        } else {
            getString(
                R.string.please_enter_a_otp_to_updated_emailaddress_for_verification,
                emailAddress
            )
        }
        etEnterOtp.requestFocus()
        // Clears the text before the watcher is attached below, so this reset does not trigger it.
        etEnterOtp.setText("")
        resendCount = 0
        llVerifyOtp.setEnabledState(false)
        llVerifyOtp.setButtonState(
            false,
            getString(R.string.verify_otp),
            R.drawable.ic_lock_new
        )
        // Removing first keeps the watcher attached once if setupViews runs again.
        etEnterOtp.apply { removeTextChangedListener(otpTextWatcher); addTextChangedListener(otpTextWatcher) }
    }

    private fun hideKeyboard() {
        // Skipped when the view is gone, because the window token comes from the binding's
        // container.
        view?.let {
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(otpBinding.otpContainer.windowToken, 0)
        }
    }

    private fun getDeviceInfo(): String {
        val deviceInfo = DeviceInfo(requireContext())
        // Joins the device details with the default ", " separator.
        return deviceInfo.getDeviceDetails().joinToString()
    }

    private fun toggleResendVisibility(show: Boolean) = with(otpBinding) {
        // Showing the link also hides the timer; hiding the link leaves the timer as it is.
        if (show) tvResendTimer.visibility = View.GONE
        tvResend.visibility = show.toVisibility()
    }

    private fun startCountdown(viaCall: Boolean) {
        // Decrements before posting, so each tick displays the already reduced value.
        countdownSeconds--
        // Keep the handler and runnable so onStop can cancel the pending tick
        val mainHandler = handler ?: Handler(Looper.getMainLooper()).also { handler = it }
        val runnable = Runnable { onCountdownTick(viaCall) }
        resendRunnable = runnable
        mainHandler.postDelayed(runnable, 1000)
    }

    private fun resetCountdown(viaCall: Boolean) {
        // Call mode restarts from 16 (15 shown first) and normal mode from 46 (45 shown first).
        countdownSeconds = if (viaCall) 16 else 46
    }

    companion object
}
