/*
 * Wraps a VPA validation reply: nullable status and message strings plus an optional
 * VpaValidationData payload.
 */
package co.valmera.app.ui.common.utils.customcheckout

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VpaValidationResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: VpaValidationData?
)
