/*
 * Returns every response unchanged; only the status of each call is checked.
 */
package network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor of the image client: passes each request on and logs the ones that fail.
 */
class HttpInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // isSuccessful covers codes 200 to 299; any other code, such as 404, logs one line of the
        // form GET url -> 404.
        if (!response.isSuccessful) {
            Log.w(TAG, "${request.method()} ${request.url()} -> ${response.code()}")
        }
        return response
    }

    companion object {
        private const val TAG = "HttpInterceptor"
    }
}
