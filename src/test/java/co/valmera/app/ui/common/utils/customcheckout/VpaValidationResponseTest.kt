/*
 * Parses a sample VPA validation reply with Gson and checks it equals a hand-built response, so
 * the nested data object, including customer_name, must map onto VpaValidationData.
 */
package co.valmera.app.ui.common.utils.customcheckout

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class VpaValidationResponseTest {
    @Test
    fun parsesValidationReply() {
        val json = """{"status":"SUCCESS","message":"VPA is valid","data":{"vpa":"asha@upi","success":true,"customer_name":"Asha Rao"}}"""
        assertEquals(
            VpaValidationResponse("SUCCESS", "VPA is valid", VpaValidationData("asha@upi", true, "Asha Rao")),
            Gson().fromJson(json, VpaValidationResponse::class.java)
        )
    }
}
