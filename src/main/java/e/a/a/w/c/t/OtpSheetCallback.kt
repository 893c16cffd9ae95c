/*
 * Lets the code sheet tell its host which contact got verified.
 */
package e.a.a.w.c.t

interface OtpSheetCallback {
    fun onPhoneVerified()
    fun onEmailVerified()
}
