/*
 * Builds Retrofit ApiService instances, each on a new OkHttpClient that adds a fixed set of
 * headers, including the stored token, to every request. Each client applies three timeouts given
 * in milliseconds. One shared ApiClient comes from the companion's lazy instance. The timeout
 * setters change that object in place and return it, so they affect every later createService
 * call, not only the next one.
 */
package com.chen.network.api

import android.os.Build
import com.chen.common.base.BaseApplication
import com.chen.common.util.CachePreference
import com.chen.common.util.PackageUtils
import com.chen.network.interceptor.LoginInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

class ApiClient private constructor(private var readTimeout: Long,
                                    private var writeTimeout: Long,
                                    private var connectTimeout: Long,
                                    val baseUrl: String) {

    fun setReadTimeout(readTimeout: Long): ApiClient {
        this.readTimeout = readTimeout
        return this
    }

    fun setWriteTimeout(writeTimeout: Long): ApiClient {
        this.writeTimeout = writeTimeout
        return this
    }

    fun setConnectTimeout(connectTimeout: Long): ApiClient {
        this.connectTimeout = connectTimeout
        return this
    }

    /**
     * Sets all three timeouts to one value on this object, so on the shared instance the value
     * stays for later services too; for example, createWithTimeout(30000) gives 30 s for each.
     */
    fun createWithTimeout(timeout: Long): ApiService {
        return setConnectTimeout(timeout).setReadTimeout(timeout).setWriteTimeout(timeout).createService()
    }

    fun createService(): ApiService {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(buildOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create<ApiService>(ApiService::class.java)
    }

    private fun buildOkHttpClient():OkHttpClient{
        val builder = OkHttpClient.Builder()
        // Network interceptors run after application interceptors, so LoginInterceptor sees the
        // request with the headers added below.
        builder.addNetworkInterceptor(LoginInterceptor())
        // Failed connections are not retried silently; the error reaches the caller.
        builder.retryOnConnectionFailure(false)
        // The stored token is read again for every request
        val token: String by CachePreference(BaseApplication.instance, "token", "")
        builder.addInterceptor(object : Interceptor {

            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain?): Response? {
                if (chain == null) return null
                val requestBuilder = chain.request().newBuilder()
                // addHeader appends, so a header that is already on the request is sent twice
                // rather than replaced.
                requestBuilder.addHeader("lang","ZHS")
                requestBuilder.addHeader("Authorization",token)
                requestBuilder.addHeader("platform","Android")
                requestBuilder.addHeader("platformVersion",Build.VERSION.RELEASE)
                requestBuilder.addHeader("appVersion",PackageUtils.getVersionName(BaseApplication.instance))
                requestBuilder.addHeader("channel","")
                requestBuilder.addHeader("appKey","YOUR_APP_KEY")
                return chain.proceed(requestBuilder.build())
            }
        })
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)

        return builder.build()
    }

    companion object {

        /**
         * lazy is synchronized by default, so the first access from any thread fetches the
         * holder's single object, and that one object is returned after that.
         */
        val instance: ApiClient by lazy {
            ClientConfigHolder.getDefaultConfig()
        }
    }

    private object ClientConfigHolder {

        /**
         * Retrofit requires the base URL to end with "/"; 10000 ms is 10 s for each timeout. The
         * system property glvo.api.url points the app at another server.
         */
        private val defaultConfig = ApiClient(10000, 10000, 10000,
                System.getProperty("glvo.api.url", "https://api.example/service/"))

        fun getDefaultConfig(): ApiClient {
            return defaultConfig
        }
    }
}
