/*
 * Runtime exception carrying the failed response; httpError builds a message such as "<url>: 404
 * Not Found" from the code and reason.
 */
package co.valmera.app.data.network.retrofit

import retrofit2.Response
import retrofit2.Retrofit

class RetrofitException(message: String, val response: Response<*>?) : RuntimeException(message) {
    companion object {
        fun httpError(url: String, response: Response<*>, retrofit: Retrofit?) =
            RetrofitException("$url: ${response.code()} ${response.message()}", response)
    }
}
