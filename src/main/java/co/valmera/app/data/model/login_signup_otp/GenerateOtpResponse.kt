/*
 * Reply to generating or resending a code, carrying the session id.
 */
package co.valmera.app.data.model.login_signup_otp

data class GenerateOtpResponse(val sessionId: Long)
