/*
 * Holds the data part of a VPA validation reply: the vpa, a success flag and the customer name,
 * all nullable.
 */
package co.valmera.app.ui.common.utils.customcheckout

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VpaValidationData(
    @SerializedName("vpa") val vpa: String?,
    @SerializedName("success") val success: Boolean?,
    @SerializedName("customer_name") val customerName: String?
)
