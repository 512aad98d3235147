/*
 * Builds one Retrofit ApiService with OkHttp timeouts and a header interceptor. It caches that
 * service in the companion object, so every ApiClient instance shares it. The call pin and system
 * info are read once in create and captured by the interceptor, so they stay fixed until
 * resetClient drops the cache. A service handed out earlier keeps its old headers.
 */
package app.network

import app.api.ApiService
import app.message.SystemInfoPrefs
import app.message.UserSessionManager
import com.bribeza.R
import com.bribeza.init.TextrApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit client of [ApiService]. Every request carries the stored user's call pin and the
 * device's system info as headers. The client is built on first use and again after a reset, so
 * a new login or new device info reaches the next request.
 */
class ApiClient(private val userSessionManager: UserSessionManager) {

    companion object {
        /** System property that points the client at another server (the start command and tests use it). */
        const val BASE_URL_PROPERTY = "bribeza.baseUrl"

        @Volatile
        private var service: ApiService? = null

        /**
         * The system property wins over the string resource; Retrofit rejects a base URL whose
         * path does not end in "/".
         */
        fun baseUrl(): String =
            System.getProperty(BASE_URL_PROPERTY) ?: TextrApplication.app.getString(R.string.api_base_url)

        /** Drops the built client; the next call builds it with the current session and settings. */
        fun resetClient() {
            service = null
        }

        fun clear() = resetClient()

        fun reset() = resetClient()
    }

    val apiService: ApiService
        get() = service ?: synchronized(ApiClient::class.java) { service ?: create().also { service = it } }

    private fun create(): ApiService {
        val systemInfo = SystemInfoPrefs.getSystemInfo()
        // A null pin becomes an empty header value.
        val callPin = userSessionManager.currentUser.callPin ?: ""
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("callPin", callPin)
                        .header("deviceId", systemInfo.UNIQUE_DEVICE_ID)
                        .header("language", systemInfo.LANGUAGECODE)
                        .header("country", systemInfo.COUNTRYCODE)
                        .build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
