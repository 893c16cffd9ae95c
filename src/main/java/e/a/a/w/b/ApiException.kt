/*
 * Wraps a failed HTTP reply: the error body parsed as JSON code and message, else the status code
 * and reason when parsing fails or yields nothing.
 */
package e.a.a.w.b

import com.google.gson.Gson
import retrofit2.Response

class ApiException(val errorResponse: ErrorResponse?) : Exception(errorResponse?.message) {
    data class ErrorResponse(val code: Int, val message: String?)

    companion object {
        fun from(response: Response<*>) = ApiException(
            runCatching { Gson().fromJson(response.errorBody()?.charStream(), ErrorResponse::class.java) }.getOrNull()
                ?: ErrorResponse(response.code(), response.message())
        )
    }
}
