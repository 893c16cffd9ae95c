/*
 * Drives code login: generate and resend post a request built from the contact, organization,
 * country, event, source and device info, verify sends the code with the session id, and each call
 * publishes LOADING then SUCCESS or ERROR to LiveData the sheet observes. Whether the contact is a
 * phone is remembered from the last generate or resend, so verify must follow one of them; on
 * success the reply's token is saved before SUCCESS is published.
 */
package e.a.a.w.c.t.q

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import com.google.gson.JsonObject
import e.a.a.w.b.ApiException
import e.a.a.w.b.ResourceStatus
import e.a.a.w.b.ViewResource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpViewModel(private val dataManager: DataManager) : ViewModel() {
    private val generateOtpLiveData = MutableLiveData<ViewResource<*>>()
    private val verifyOtpLiveData = MutableLiveData<ViewResource<*>>()
    /**
     * Sent with every code request; stays empty unless setDeviceInfo ran first.
     */
    private var deviceInfo = ""
    /**
     * False until a request is built, so verify sends email fields by default.
     */
    private var isPhone = false

    fun setDeviceInfo(info: String) {
        deviceInfo = info
    }

    fun getOrganizationDetails() = dataManager.organizationDetails

    fun getCountryDetails() = dataManager.countryDetails

    fun getGenerateOtpLiveData(): LiveData<ViewResource<*>> = generateOtpLiveData

    fun getVerifyOtpLiveData(): LiveData<ViewResource<*>> = verifyOtpLiveData

    fun generateOtp(mobileOrEmail: String?, orgId: Int?, eventType: String, countryISO: String, isPhone: Boolean, loginSource: String?) =
        dataManager.generateOtp(otpRequest(mobileOrEmail, orgId, eventType, countryISO, isPhone, loginSource)).postTo(generateOtpLiveData)

    /**
     * Publishes to the same LiveData as generateOtp.
     */
    fun resendOtp(mobileOrEmail: String?, orgId: Int?, eventType: String, countryISO: String, isPhone: Boolean, loginSource: String?) =
        dataManager.resendOtp(otpRequest(mobileOrEmail, orgId, eventType, countryISO, isPhone, loginSource)).postTo(generateOtpLiveData)

    /** The reply's token logs the user in. */
    fun verifyOtp(sessionId: Long, otp: String, mobileOrEmail: String?, countryISO: String) {
        val body = JsonObject()
        body.addProperty("sessionId", sessionId)
        body.addProperty("otp", otp)
        if (isPhone) {
            body.addProperty("phone", mobileOrEmail)
            body.addProperty("countryISO", countryISO)
        } else body.addProperty("email", mobileOrEmail)
        dataManager.verifyOtp(body).postTo(verifyOtpLiveData) { dataManager.accessToken = it.get("token").asString }
    }

    private fun otpRequest(mobileOrEmail: String?, orgId: Int?, eventType: String, countryISO: String, isPhone: Boolean, loginSource: String?) =
        JsonObject().apply {
            // Qualified because inside apply the bare name means the parameter.
            this@OtpViewModel.isPhone = isPhone
            // JsonObject stores a null contact or orgId as JSON null.
            addProperty(if (isPhone) "phone" else "email", mobileOrEmail)
            addProperty("orgId", orgId)
            addProperty("eventType", eventType)
            addProperty("countryISO", countryISO)
            addProperty("loginSource", loginSource)
            addProperty("deviceInfo", deviceInfo)
        }

    private fun <T> Call<T>.postTo(liveData: MutableLiveData<ViewResource<*>>, onSuccess: (T) -> Unit = {}) {
        // Set synchronously, so callers must be on the main thread; the data manager's main
        // executor keeps the callbacks there too.
        liveData.value = ViewResource<T>(ResourceStatus.LOADING)
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // A 2xx reply with an empty body also counts as an error.
                liveData.value = if (response.isSuccessful && body != null) {
                    onSuccess(body)
                    ViewResource(ResourceStatus.SUCCESS, body)
                } else ViewResource<T>(ResourceStatus.ERROR, error = ApiException.from(response))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                liveData.value = ViewResource<T>(ResourceStatus.ERROR, error = t)
            }
        })
    }
}
