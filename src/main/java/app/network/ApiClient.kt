/*
 * Builds and caches per-pk Retrofit clients and the service objects created from them. init must
 * run first: it stores the context provider and listener and builds one shared OkHttpClient. Every
 * later client is derived from that base and differs only in its cookie jar. A pk's api and web
 * clients share one cookie jar, which is stored in a SharedPreferences file named after the pk,
 * and each getter creates its object on first use and returns the cached one after that.
 */
package app.network

import android.content.Context
import app.network.callback.SharedPrefsCookies
import app.network.interceptor.CacheInterceptor
import app.network.interceptor.HeadersInterceptor
import app.network.service.RequestListener
import app.network.service.CallerProvider
import app.network.service.DataService
import app.network.service.HashtagService
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cache
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.TimeUnit

object ApiClient {
  /**
   * Must be set by init before any cookie store is created, since the store opens
   * SharedPreferences through the Context this provides.
   */
  lateinit var callerObjectInterface: CallerProvider<Context>
  private var listener: RequestListener? = null
  private lateinit var gsonFactory: GsonConverterFactory
  private lateinit var okHttpClientBase: OkHttpClient
  private lateinit var logInterceptor: HttpLoggingInterceptor
  private val baseUrl = ServiceName.get().lowercase(Locale.getDefault()) + "/api/"
  private val webUrl = ServiceName.get().lowercase(Locale.getDefault()) + "/"
  private val secondMillis = 1000L
  private val minuteMillis = 1000L * 60
  private val hourMillis = 60 * minuteMillis

  private val apiClients = mutableMapOf<Long, Retrofit>()
  private val cookieStores = mutableMapOf<Long, SharedPrefsCookies>()
  private val cookieJars = mutableMapOf<Long, PersistentCookieJar>()
  private val services = mutableMapOf<Long, HashtagService>()
  private val tagSearchers = mutableMapOf<Long, TagSearcher>()
  private val webApiClients = mutableMapOf<Long, Retrofit>()
  private val dataServices = mutableMapOf<Long, DataService>()
  private val hashtagLookups = mutableMapOf<Long, HashtagLookupClient>()

  // pk 0 sends no cookies; every other pk gets its own persistent cookie jar
  private fun createRetrofit(pk: Long, useWeb: Boolean): Retrofit {
    // The jar is created once per pk and reused, so the api and web clients of one pk see the same
    // cookies.
    if (cookieJars[pk] == null && pk != 0L) cookieJars[pk] = PersistentCookieJar(
        SetCookieCache(), getCookieStore(pk)
    )
    val cookieJar = if (pk == 0L) CookieJar.NO_COOKIES else cookieJars[pk]!!
    // newBuilder keeps the base client's connection pool, cache and interceptors; only the cookie
    // jar changes per pk.
    val client = okHttpClientBase.newBuilder().cookieJar(cookieJar).build()
    return Retrofit.Builder().baseUrl(if (useWeb) webUrl else baseUrl).client(client).addConverterFactory(gsonFactory).build()
  }

  /**
   * Each pk gets its own private preferences file, so cookies of different pks stay apart and
   * survive restarts.
   */
  private fun createCookieStore(pk: Long) = SharedPrefsCookies(
      callerObjectInterface.objectValue()
          .getSharedPreferences("CookiePersistenceee_$pk", Context.MODE_PRIVATE)
  )


  private fun getApiClient(pk: Long, useWeb: Boolean = false): Retrofit {
    // Api and web clients are kept in separate maps because one pk may need both base URLs.
    val cache = if (useWeb) webApiClients else apiClients
    return cache[pk] ?: synchronized(pk) {
      createRetrofit(pk, useWeb).also {
        cache[pk] = it
      }
    }
  }

  fun getCookieStore(pk: Long) = cookieStores[pk] ?: synchronized(pk) {
    createCookieStore(pk).also { cookieStores[pk] = it }
  }

  fun getListener() = listener

  fun getService(pk: Long): HashtagService = services[pk] ?: synchronized(pk) {
    getApiClient(pk).create(HashtagService::class.java).also { services[pk] = it }
  }

  fun getTagSearcher(pk: Long = 0L): TagSearcher = tagSearchers[pk]
      ?: synchronized(pk) {
        // The listener is read at creation, so a TagSearcher keeps the listener that was set when
        // it was first built.
        TagSearcher(pk, getListener()).also { tagSearchers[pk] = it }
      }

  fun getDataService(pk: Long) = dataServices[pk] ?: synchronized(pk) {
    getApiClient(pk, true).create(DataService::class.java).also { dataServices[pk] = it }
  }

  fun getHashtagLookup(pk: Long = 0L): HashtagLookupClient = hashtagLookups[pk]
      ?: synchronized(pk) {
        HashtagLookupClient(pk, getListener()).also {
          hashtagLookups[pk] = it
        }
      }


  /**
   * Must be called before any getter that builds a client, because okHttpClientBase and
   * gsonFactory are lateinit and throw until they are set. Returns the object so calls can be
   * chained.
   */
  fun init(callerObjectInterface: CallerProvider<Context>, listener: RequestListener?, cacheMaxAgeMillis: Long): ApiClient {
    this.callerObjectInterface = callerObjectInterface
    this.listener = listener
    gsonFactory = GsonConverterFactory.create()
    logInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
    // No proxy is used while the host is empty
    val proxyHost = ""
    val proxyPort = ""
    val proxy: Proxy? = if (proxyHost.isEmpty()) null
        else Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort.toInt()))
    // 10L * 1024 * 1024 gives 10,485,760 bytes of disk cache in the app cache directory.
    val myCache = Cache(
        File(
            callerObjectInterface.objectValue().cacheDir,
            "http-cache-me"
        ), 10L * 1024 * 1024
    )

    // Logging and headers run as application interceptors, once per call even on a cache hit.
    // CacheInterceptor is a network interceptor, so it sees only responses fetched from the
    // network.
    okHttpClientBase = OkHttpClient.Builder()
        .connectTimeout(1000, TimeUnit.SECONDS)
        .proxy(proxy)
        .proxyAuthenticator(ProxyAuthenticator())
        .readTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(500, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .addInterceptor(logInterceptor)
        .addInterceptor(HeadersInterceptor())
        .addNetworkInterceptor(CacheInterceptor(cacheMaxAgeMillis))
        .cache(myCache)
        .build()
    return this
  }

}

/**
 * Locks on the boxed pk, as the getters above are written (Kotlin refuses a primitive lock).
 */
private inline fun <R> synchronized(lock: Long, block: () -> R): R = kotlin.synchronized(lock as Any, block)
