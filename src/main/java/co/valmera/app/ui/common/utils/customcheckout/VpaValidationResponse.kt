/*
 * Wraps a VPA validation reply: nullable status and message strings plus an optional
 * VpaValidationData payload.
 */
package co.valmera.app.ui.common.utils.customcheckout

import androidx.annotation.Keep
import hr.c_2

@Keep
data class VpaValidationResponse(
    @c_2("status") val status: String?,
    @c_2("message") val message: String?,
    @c_2("data") val data: VpaValidationData?
)
