/*
 * Declares the backend requests for Retrofit, relative to the base URL; DataManager implements it
 * by delegation, and each method returns an unstarted Call for the caller to enqueue.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.liveClasses.LiveSessionCourseDetails
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import co.valmera.app.data.model.offline.OfflineActivityResponse
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {
    /**
     * Generate and resend take the same body shape and give the same reply type.
     */
    @POST("otp/generate")
    fun generateOtp(@Body body: JsonObject): Call<GenerateOtpResponse>

    @POST("otp/resend")
    fun resendOtp(@Body body: JsonObject): Call<GenerateOtpResponse>

    /** Answers the access token of the verified user. */
    @POST("otp/verify")
    fun verifyOtp(@Body body: JsonObject): Call<JsonObject>

    /**
     * The id fills the path, so id 7 requests courses/7.
     */
    @GET("courses/{id}")
    fun getCourseDetails(@Path("id") courseId: Int): Call<LiveSessionCourseDetails>

    /**
     * A null token leaves the Authorization header out.
     */
    @POST("offline/activity")
    fun updateOfflineActivity(@Header("Authorization") token: String?, @Body body: JsonObject): Call<OfflineActivityResponse>

    @POST("offline/activity/unauthenticated")
    fun updateOfflineActivityUnAuthenticated(@Header("Authorization") token: String?, @Body body: JsonObject): Call<OfflineActivityResponse>
}
