/*
 * Holds the data part of a VPA validation reply: the vpa, a success flag and the customer name,
 * all nullable.
 */
package co.valmera.app.ui.common.utils.customcheckout

import androidx.annotation.Keep
import hr.c_2

@Keep
data class VpaValidationData(
    @c_2("vpa") val vpa: String?,
    @c_2("success") val success: Boolean?,
    @c_2("customer_name") val customerName: String?
)
