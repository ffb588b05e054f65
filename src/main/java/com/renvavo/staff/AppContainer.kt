/*
 * Creates and wires the app's shared objects: JSON adapter, session store, database, HTTP client,
 * Retrofit API, tracking controller and the repository built from them. Properties initialise in
 * declaration order, so each one may use only those declared above it. The init block runs last
 * and seeds TokenHolder from the stored token.
 */
package com.renvavo.staff

import android.content.Context
import com.renvavo.staff.data.local.StaffDatabase
import com.renvavo.staff.data.prefs.SessionStore
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.TokenHolder
import com.renvavo.staff.data.repo.StaffRepository
import com.renvavo.staff.location.TrackingController
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

// Manual DI container.
class AppContainer(ctx: Context) {

    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    val store = SessionStore(ctx, moshi)
    val db = StaffDatabase.create(ctx)

    /**
     * Every request gets the version and Accept headers. The bearer header is added only while
     * TokenHolder.token is non-null, and the token is read on each request, so a later token
     * change applies without rebuilding the client.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val b = chain.request().newBuilder()
                .header("X-App-Version", "1.8.0")
                .header("Accept", "application/json")
            TokenHolder.token?.let { b.header("Authorization", "Bearer $it") }
            chain.proceed(b.build())
        }
        .apply { if (BuildConfig.DEBUG) addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }) }
        .build()

    /**
     * The base URL comes from a JVM system property when that property is set, otherwise from the
     * built-in default.
     */
    val api: StaffApi = Retrofit.Builder()
        .baseUrl(System.getProperty("renvavo.api") ?: "https://crm.example/api/")
        .client(http)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(StaffApi::class.java)

    val tracking = TrackingController(ctx, store)

    val repository = StaffRepository(ctx, api, moshi, store, db.pendingLocations(), tracking)

    init { TokenHolder.token = runBlocking { store.token() } }   // 1-time warm read on process start
}
