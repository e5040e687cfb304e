/*
 * Builds Retrofit service proxies on OkHttp clients that attach HTTP Basic credentials from an
 * AuthProvider to requests made through the default builders. Each getService call builds a new
 * OkHttpClient and Retrofit instance, so callers who want to share a configured client must pass
 * their own builder. The langCode overloads start from the default builder and add an interceptor
 * that sets Accept-Language. Both paths end in a Retrofit.Builder set to the endpoint's base URL
 * with a lenient Gson converter. getService2 sends credentials only after the server answers with
 * a challenge.
 */
package com.torvirex.taximan.lib.rest

import com.torvirex.taximan.lib.rest.interfaces.ServiceManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class AbstractServiceManager : ServiceManager {

    /**
     * Simplest path: a default client with body logging and Basic auth, and no language header.
     */
    fun <T> getService(
        ofClass: Class<out T>,
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig
    ): T {
        val httpClientBuilder = getDefaultHttpClientBuilder(ap)
        return getService(ofClass, ap, endpointConfig, httpClientBuilder)
    }

    /**
     * Lets callers add interceptors, timeouts and similar settings to the builder first; the
     * builder is built inside, so changes made to it after this call do not reach the returned
     * service.
     */
    fun <T> getService(
        ofClass: Class<out T>,
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig,
        httpClientBuilder: OkHttpClient.Builder
    ): T {
        val retrofit = getDefaultRetrofitBuilder(ap, endpointConfig, httpClientBuilder).build()
        return retrofit.create(ofClass)
    }

    fun <T> getService(
        ofClass: Class<out T>,
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig,
        langCode: String
    ): T {
        // The language interceptor is added after the auth interceptor, so each request carries
        // both Authorization and Accept-Language.
        val httpClientBuilder = getDefaultHttpClientBuilder(ap, langCode)
        return getService(ofClass, ap, endpointConfig, langCode, httpClientBuilder)
    }

    fun <T> getService(
        ofClass: Class<out T>,
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig,
        langCode: String,
        httpClientBuilder: OkHttpClient.Builder
    ): T {
        val retrofit = getDefaultRetrofitBuilder(ap, endpointConfig, langCode, httpClientBuilder).build()
        return retrofit.create(ofClass)
    }

    fun getDefaultHttpClientBuilder(ap: ServiceManager.AuthProvider): OkHttpClient.Builder {
        val httpClientBuilder = OkHttpClient.Builder()

        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs the headers and full bodies of every request and response.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        httpClientBuilder.addInterceptor(loggingInterceptor)

        // Credentials are read from ap inside intercept on every request rather than captured
        // once, so a changed phone or password applies to the next call without rebuilding the
        // client.
        httpClientBuilder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // Credentials.basic yields "Basic " plus the Base64 of phone:password; header()
                // replaces any Authorization value the request already had.
                val credentials = Credentials.basic(ap.phone, ap.password)
                val authenticatedRequest =
                        request.newBuilder().header("Authorization", credentials).build()
                return chain.proceed(authenticatedRequest)
            }
        })
        return httpClientBuilder
    }

    fun getDefaultHttpClientBuilder(
        ap: ServiceManager.AuthProvider,
        langCode: String
    ): OkHttpClient.Builder {
        // Appending to the authenticated builder gives the interceptor order logging, auth, then
        // language.
        val builder = getDefaultHttpClientBuilder(ap)
        builder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val langRq = chain.request().newBuilder()
                    .header("Accept-Language", langCode)
                    .header("X-Debug-Hook", "Accept-Language")
                    .build()

                return chain.proceed(langRq)
            }

        })
        return builder
    }

    private fun getDefaultRetrofitBuilder(
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig,
        httpClientBuilder: OkHttpClient.Builder
    ): Retrofit.Builder {
        // Lenient mode lets Gson accept loosely formed JSON such as unquoted names or
        // single-quoted strings.
        val gson: Gson = GsonBuilder().setLenient().create()

        // Building here fixes the client's configuration; interceptors added to the builder
        // afterwards do not reach this client.
        val httpClient = httpClientBuilder.build()

        val builder = Retrofit.Builder().baseUrl(endpointConfig.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)

        return builder
    }

    private fun getDefaultRetrofitBuilder(
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig
    ): Retrofit.Builder {
        val httpClientBuilder = getDefaultHttpClientBuilder(ap)
        return getDefaultRetrofitBuilder(ap, endpointConfig, httpClientBuilder)
    }

    /**
     * The resulting configuration matches the three-argument overload; the language header comes
     * only from interceptors already present on httpClientBuilder.
     */
    fun getDefaultRetrofitBuilder(
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig,
        langCode: String,
        httpClientBuilder: OkHttpClient.Builder
    ): Retrofit.Builder {
        val gson: Gson = GsonBuilder().setLenient().create()

        val httpClient = httpClientBuilder.build()

        val builder = Retrofit.Builder().baseUrl(endpointConfig.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)

        return builder
    }

    /**
     * Builds its own language-aware client from ap and langCode before delegating.
     */
    private fun getDefaultRetrofitBuilder(
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig,
        langCode: String
    ): Retrofit.Builder {
        val httpClientBuilder = getDefaultHttpClientBuilder(ap, langCode)

        return getDefaultRetrofitBuilder(ap, endpointConfig, langCode, httpClientBuilder)
    }

    /**
     * The Authenticator runs only after a 401 response, so each authenticated request is sent
     * twice: first without credentials, then again with them.
     */
    @Deprecated("Inefficient. Requires an extraneous call.")
    fun <T> getService2(
        ofClass: Class<out T>,
        ap: ServiceManager.AuthProvider,
        endpointConfig: ServiceManager.EndpointConfig
    ): T {
        val gson: Gson = GsonBuilder().setLenient().create()

        val httpClientBuilder = OkHttpClient.Builder().authenticator(object : Authenticator {
            @Throws(IOException::class)
            override fun authenticate(route: Route?, response: Response): Request? {
                // When the rejected request already carried credentials, returning null makes
                // OkHttp deliver the 401 instead of retrying, so a wrong password cannot cause an
                // endless loop.
                if (response.request.header("Authorization") != null) {
                    return null // Give up, we've already failed to authenticate.
                }
                println("Authenticating for response: $response")
                println("Challenges: " + response.challenges())
                val credential = Credentials.basic(ap.phone, ap.password)
                return response.request.newBuilder()
                    .header("Authorization", credential)
                    .build()
            }
        })

        httpClientBuilder.addInterceptor(
            HttpLoggingInterceptor().setLevel(
                HttpLoggingInterceptor.Level.HEADERS
            )
        )
        httpClientBuilder.addInterceptor(
            HttpLoggingInterceptor().setLevel(
                HttpLoggingInterceptor.Level.BODY
            )
        )

        val httpClient = httpClientBuilder.build()

        val retrofit = Retrofit.Builder()
            .baseUrl(endpointConfig.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()
        return retrofit.create(ofClass) as T
    }
}
