/*
 * Builds Retrofit service proxies for the app's API, each on a freshly assembled OkHttp client.
 * Every public factory resolves a country id, either from the application settings or from its
 * argument, and hands it to createRetrofit. That method picks a base URL and builds a client with
 * the shared disk cache, TLS rules, timeouts and interceptors. It may also attach a network
 * interceptor found by reflection, then registers converters, one of them a Gson instance with
 * tolerant Date and DateTime parsing. The companion object holds the single Cache and the
 * string-decoding helpers, each of which locks its own state object because it writes shared
 * counter fields.
 */
package com.norvitix.snap.network.services.module

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.norvitix.snap.NorviTixApplication
import com.norvitix.snap.R
import com.norvitix.snap.network.ApiConstants
import com.norvitix.snap.network.NorvitixHostnameVerifier
import com.norvitix.snap.network.manager.CountryUrlMapping
import com.norvitix.snap.network.models.DateTime
import com.norvitix.snap.network.securitySetup
import com.norvitix.snap.network.services.DecodeService
import com.norvitix.snap.network.services.UserPrefService
import com.norvitix.snap.network.services.module.factory.AnnotationsConverterFactory
import com.norvitix.snap.network.services.module.factory.NullOnEmptyResponseConverterFactory
import com.sotwtm.util.Log
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.BlockCipherState
import unnamed.DeltaCipherState
import unnamed.IndexedCipherState
import unnamed.KeyedCipherState

/**
 * T only types the createApiService overloads; the other factories return their fixed service
 * types whatever T is.
 */
class RetrofitModule<T> {

    /**
     * Returns null if context is null, or if createRetrofit gives up for lack of a country id or
     * host; the id comes from application settings, so an applicationContext that is not
     * NorviTixApplication also yields null.
     */
    fun createApiService(context: Context?, serviceClazz: Class<T>, ignoreSocketTimeout: Boolean = false) : T? {
        val retrofit: Retrofit? = context?.let {
            createRetrofit(it, getCountryId(it), ignoreSocketTimeout)
        }
        return retrofit?.create(serviceClazz)
    }

    /**
     * Skips the settings lookup and uses the caller's countryId, so only a null context, or an
     * unmapped country with no server override, yields null.
     */
    fun createApiService(context: Context?, serviceClazz: Class<T>, countryId : Int, ignoreSocketTimeout: Boolean = false) : T? {
        val retrofit: Retrofit? = context?.let {
            createRetrofit(it, countryId, ignoreSocketTimeout)
        }
        return retrofit?.create(serviceClazz)
    }

    /**
     * Each call builds a new OkHttp client and Retrofit instance; only the disk Cache is reused
     * between calls.
     */
    fun createUserPrefService(context: Context?) : UserPrefService? {
        val retrofit: Retrofit? = context?.let {
            createRetrofit(it, getCountryId(it))
        }
        return retrofit?.create(UserPrefService::class.java)
    }

    fun createDecodeService(context: Context?) : DecodeService? {
        val retrofit: Retrofit? = context?.let {
            createRetrofit(it, getCountryId(it))
        }
        return retrofit?.create(DecodeService::class.java)
    }

    fun createDownloadPDFService(context: Context?) : DownloadPDFService? {
        val retrofit: Retrofit? = context?.let {
            createRetrofit(it, getCountryId(it))
        }
        return retrofit?.create(DownloadPDFService::class.java)
    }

    /**
     * Only deserializers are registered, so serializing Date or DateTime still uses Gson's own
     * handling.
     */
    private fun createApiGson() : Gson {
        val gsonBuilder: GsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(Date::class.java, object : JsonDeserializer<Date> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
                json ?: return null
                // asString runs before runCatching, so an element Gson cannot turn into a string
                // throws to the caller instead of becoming null.
                val dateString = json.asString ?: return null

                // Any failure while building the pattern or parsing is swallowed, so a malformed
                // date becomes a null field rather than failing the whole response.
                return runCatching {
                    // A new SimpleDateFormat per call keeps that non-thread-safe class from being
                    // shared between concurrent parses; no time zone is set, so the device default
                    // applies.
                    SimpleDateFormat(
                            decryptDelta(
                                    TextUtils.lastIndexOf("", '0', 0) - 90,
                                    871875245 - TextUtils.lastIndexOf("", '0'),
                                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1412842410,
                                    View.resolveSize(0, 0).toByte(),
                                    (android.os.Process.getGidForName("") + 1).toShort()
                            ).intern(),
                            Locale.US
                    ).parse(dateString)
                }.getOrNull()
            }
        })

        // Patterns are tried in order and the first that parses wins, giving epoch milliseconds
        // wrapped in DateTime; since parse ignores trailing text, a longer pattern must come
        // before any pattern that is its prefix.
        gsonBuilder.registerTypeAdapter(DateTime::class.java, object : JsonDeserializer<DateTime> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DateTime? {
                json ?: return null
                val dateString = json.asString ?: return null

                runCatching {
                    SimpleDateFormat(decryptBlocks(intArrayOf(), (ViewConfiguration.getScrollBarSize() shr 8) + 26).intern(), Locale.US).parse(dateString)
                }.getOrNull()?.let { return DateTime(it.time) }

                runCatching {
                    SimpleDateFormat(decryptBlocks(intArrayOf(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 22).intern(), Locale.US).parse(dateString)
                }.getOrNull()?.let { return DateTime(it.time) }

                runCatching {
                    // Text after the seconds, such as a fraction or zone suffix, is ignored, and
                    // the time is read in the device's default zone.
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(dateString)
                }.getOrNull()?.let { return DateTime(it.time) }

                runCatching {
                    SimpleDateFormat("", Locale.US).parse(dateString)
                }.getOrNull()?.let { return DateTime(it.time) }

                runCatching {
                    SimpleDateFormat("", Locale.US).parse(dateString)
                }.getOrNull()?.let { return DateTime(it.time) }

                // Reached only when every attempt threw or parsed to null.
                return null
            }
        })

        return gsonBuilder.create()
    }

    /**
     * Returns null when countryId is null or no host can be found; otherwise everything is built
     * fresh for this call.
     */
    private fun createRetrofit(context: Context, countryId : Int?, ignoreSocketTimeout: Boolean = false): Retrofit? {
        countryId?: return null

        // May be null for an unknown id, and then only the server-url override can still supply a
        // host.
        val ce = CountryUrlMapping.mappingByCountryId(countryId)

        // The setting norvitix.serverUrl points every call at one server; unset, the host of the
        // country applies.
        val apiHost = ApiConstants.getServerUrl()?.let { "$it/" } ?: ce?.let {
            ApiConstants.getOpenJobHttpsApiEndpoint(it)
        }

        // No override and no mapping leaves no base URL, so no service can be made.
        apiHost?: return null

        // Handed to ORHeadersInterceptor, which receives the app's default preferences.
        val preferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // A folder of its own: the mini-program SDK's client keeps its disk cache in cacheDir itself.
        val downloadDirectory = File(context.cacheDir, "retrofit")

        // The builder stays unbuilt until Retrofit.Builder takes client.build(), so the optional
        // interceptors below can still be added; application interceptors run in the order added.
        val client = OkHttpClient.Builder()
                .cache(sharedCache(downloadDirectory))
                // Plain http is allowed only for the local server set in norvitix.serverUrl.
                .connectionSpecs(if (ApiConstants.getServerUrl() != null) arrayListOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT) else arrayListOf(ConnectionSpec.MODERN_TLS))
                .hostnameVerifier(NorvitixHostnameVerifier.getInstance(context.resources.getBoolean(R.bool.is_production)))
                .securitySetup(context.resources.getBoolean(R.bool.is_production))
                .followRedirects(true)
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .addInterceptor(ConnectionTimeoutPolicyInterceptor())
                .addInterceptor(ORHeadersInterceptor(context, preferences))
                .addInterceptor(ORLoggingInterceptor())

        // The flag drops only SocketTimeoutInterceptor; the 20-second connect and read timeouts
        // set above still apply.
        if (!ignoreSocketTimeout) {
            client.addInterceptor(SocketTimeoutInterceptor())
        }

        // A network interceptor runs for each network attempt, redirects included, and not for
        // responses served from the cache.
        client.addNetworkInterceptor(Http499PolicyInterceptor())

        // Attaches an optional network interceptor that is looked up by reflection
        try {
            // Class lookup, field lookup and instantiation all sit in this try, so any exception
            // they throw is only logged and the client is built without the extra interceptor.
            val clazz = Class.forName(decryptKeyed(charArrayOf(), charArrayOf(), charArrayOf(),
                    View.MeasureSpec.makeMeasureSpec(0, 0),
                    (ViewConfiguration.getPressedStateDuration() shr 16).toChar()).intern())

            // Null when the class is not an enum or no constant matches; that null is still
            // written into the field below.
            val hostType = Class.forName(decryptKeyed(charArrayOf(), charArrayOf(), charArrayOf(),
                    View.combineMeasuredStates(0, 0),
                    (25980 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar()).intern())
                    .enumConstants?.find {
                        // Locale.ENGLISH keeps the uppercase comparison independent of the device
                        // locale.
                        it.toString().uppercase(Locale.ENGLISH) == decryptKeyed(charArrayOf(), charArrayOf(), charArrayOf(),
                                TextUtils.getOffsetAfter("", 0),
                                (TextUtils.indexOf("", "", 0, 0) + 50693).toChar()).intern()
                    }

            // Needs an accessible no-argument constructor, or the catch below takes over.
            val instance = clazz.newInstance()

            // getDeclaredField sees only fields declared on that class, not inherited ones.
            val hostTypeFiled: Field? = clazz.getDeclaredField(decryptIndexed(
                    81 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                    (ViewConfiguration.getTouchSlop() shr 8) + 5,
                    (16661 - View.getDefaultSize(0, 0)).toChar()).intern())
            hostTypeFiled?.let {
                // Access is opened just for the write and closed again once set returns.
                it.isAccessible = true

                it.set(instance, hostType)

                it.isAccessible = false
            }

            // Added after Http499PolicyInterceptor, so it sits closer to the network than that
            // one.
            if (instance is Interceptor) {
                client.addNetworkInterceptor(instance)

                Log.d(decryptIndexed(85 - View.getDefaultSize(0, 0),
                        TextUtils.indexOf("", "", 0) + 19,
                        (1 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar()).intern())
            } else {
                Log.w(decryptIndexed(104 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        26 - KeyEvent.normalizeMetaState(0),
                        TextUtils.getCapsMode("", 0, 0).toChar()).intern())
            }
        } catch (ex: Exception) {
            // Failure is logged with the exception and the build goes on.
            Log.e(decryptKeyed(charArrayOf(), charArrayOf(), charArrayOf(),
                    View.MeasureSpec.makeMeasureSpec(0, 0),
                    (KeyEvent.normalizeMetaState(0) + 34572).toChar()).intern(), ex)
        }

        // Retrofit asks converter factories in the order added, so the annotation and empty-body
        // factories get each type before Gson, which accepts any type; the base URL must end in a
        // slash.
        return Retrofit.Builder()
                .baseUrl(apiHost)
                .addConverterFactory(AnnotationsConverterFactory())
                .addConverterFactory(NullOnEmptyResponseConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(createApiGson()))
                .client(client.build())
                .build()
    }

    /**
     * Null when the application is another class or its settings are null.
     */
    private fun getCountryId(context: Context): Int? {
        return (context.applicationContext as? NorviTixApplication)?.settings?.countryId
    }

    companion object {
        // One disk cache for every client made here: OkHttp allows only one Cache on a directory.
        private var cache: Cache? = null

        /**
         * Synchronized on the companion so concurrent builds share one instance; a different
         * directory creates a new Cache of 30 * 1024 * 1024 = 31,457,280 bytes and replaces the
         * stored one.
         */
        @Synchronized
        private fun sharedCache(directory: File): Cache =
                cache?.takeIf { it.directory == directory } ?: Cache(directory, 30 * 1024 * 1024).also { cache = it }

        /**
         * keyInt, keyLong and keyChar are XORed into every character decryptKeyed produces, so
         * changing any of them changes every later result.
         */
        private var keyInt: Int = 0

        private var keyLong: Long = 0L

        private var keyChar: Char = '\u827b'

        /**
         * decryptIndexed XORs index * keyMultiplier into each character; the Long product wraps
         * silently and toChar keeps only its low 16 bits.
         */
        private var keyMultiplier: Long = 3123566203412819586L

        private var charTable: CharArray = charArrayOf()

        /**
         * decryptDelta adds this to its offset to get the length, and a sum of -1 means the length
         * is read from the table instead.
         */
        private val deltaLengthBias: Int = 101

        private val deltaPositionBias: Int = -871875246

        private val deltaCharBias: Int = 1412842530

        /**
         * A non-null deltaBytes selects the byte path; deltaShorts is read only when deltaBytes is
         * null.
         */
        private val deltaBytes: ByteArray? = byteArrayOf()

        private val deltaShorts: ShortArray? = null

        private val blockKeys: IntArray = intArrayOf()

        /**
         * Companion initializers run in declaration order, so this value is computed after the key
         * fields above are set; moving it above them would decode with default values.
         */
        @JvmField
        val REQUEST_HEADER_SOURCE: String = decryptKeyed(charArrayOf(), charArrayOf(), charArrayOf(),
                TextUtils.getTrimmedLength(""),
                (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1).toChar()).intern()

        // Decodes an obfuscated string constant from a seed, payload and state array
        private fun decryptKeyed(seed: CharArray, data: CharArray, state: CharArray, offset: Int, mask: Char): String {
            // The encoded text is empty in this tree: nothing to decode, the value stays unreadable.
            if (seed.size < 4 || state.size < 4) return ""
            // The lock is needed because the loop counter and carry live in shared
            // KeyedCipherState fields; cloning leaves the caller's arrays unchanged for later
            // calls.
            synchronized(KeyedCipherState.lock) {
                val seedCopy = seed.clone()
                val stateCopy = state.clone()

                seedCopy[0] = (mask.code xor seedCopy[0].code).toChar()
                stateCopy[2] = (stateCopy[2].code + offset.toChar().code).toChar()

                val length = data.size

                val out = CharArray(length)

                KeyedCipherState.index = 0
                while (KeyedCipherState.index < length) {
                    // Each step mixes a four-slot generator: with seed 1 and state 2, carry = (1 *
                    // 32718 + 2) % 65535 = 32720, and the matching state slot gets the quotient,
                    // here 0.
                    val next = (KeyedCipherState.index + 2) % 4
                    val target = (KeyedCipherState.index + 3) % 4
                    KeyedCipherState.carry = ((seedCopy[KeyedCipherState.index % 4].code * 32718 + stateCopy[next].code) % 65535).toChar()
                    stateCopy[target] = ((seedCopy[target].code * 32718 + stateCopy[next].code) / 65535).toChar()
                    seedCopy[target] = KeyedCipherState.carry
                    val position = KeyedCipherState.index
                    // The output character is the generated slot XOR the data character XOR the
                    // three key fields, truncated to 16 bits.
                    out[position] = (seedCopy[target].code.toLong() xor data[position].code.toLong() xor keyLong
                            xor keyInt.toLong() xor keyChar.code.toLong()).toInt().toChar()

                    KeyedCipherState.index++
                }

                return String(out)
            }
        }

        // Decodes an obfuscated string constant from a slice of the shared char table
        private fun decryptIndexed(offset: Int, length: Int, mask: Char): String {
            // The char table is empty in this tree: nothing to decode, the value stays unreadable.
            if (charTable.size < offset + length) return ""
            // Character i comes from charTable[offset + i] XOR i * keyMultiplier XOR mask, so
            // character 0 depends only on the table and mask.
            synchronized(IndexedCipherState.lock) {
                val out = CharArray(length)

                IndexedCipherState.index = 0
                while (IndexedCipherState.index < length) {
                    out[IndexedCipherState.index] = (charTable[IndexedCipherState.index + offset].code.toLong()
                            xor (IndexedCipherState.index * keyMultiplier) xor mask.code.toLong()).toInt().toChar()

                    IndexedCipherState.index++
                }

                return String(out)
            }
        }

        // Decodes an obfuscated string constant stored as successive character deltas
        private fun decryptDelta(offset: Int, start: Int, first: Int, mask: Byte, shift: Short): String {
            // The first character is first + deltaCharBias, and each later one adds a decoded
            // delta to the previous one: with previous 97, (value + shift) = 3 and mask 2, 3 XOR 2
            // = 1 gives 98.
            synchronized(DeltaCipherState.lock) {
                val builder = StringBuilder()
                var length = offset + deltaLengthBias
                val lengthStored = length == -1
                if (lengthStored) {
                    length = if (deltaBytes != null) {
                        (deltaBytes[deltaPositionBias + start] + deltaLengthBias).toByte().toInt()
                    } else {
                        (deltaShorts!![deltaPositionBias + start] + deltaLengthBias).toShort().toInt()
                    }
                }
                if (length > 0) {
                    // Starts at the last delta of this string and walks backwards through the
                    // table.
                    DeltaCipherState.position = start + length - 2 + deltaPositionBias + (if (lengthStored) 1 else 0)
                    DeltaCipherState.current = (first + deltaCharBias).toChar()
                    builder.append(DeltaCipherState.current)
                    DeltaCipherState.previous = DeltaCipherState.current
                    DeltaCipherState.count = 1
                    while (DeltaCipherState.count < length) {
                        if (deltaBytes != null) {
                            val value = deltaBytes[DeltaCipherState.position--]
                            DeltaCipherState.current = (DeltaCipherState.previous.code
                                    + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            val value = deltaShorts!![DeltaCipherState.position--]
                            DeltaCipherState.current = (DeltaCipherState.previous.code
                                    + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(DeltaCipherState.current)
                        DeltaCipherState.previous = DeltaCipherState.current
                        DeltaCipherState.count++
                    }
                }
                return builder.toString()
            }
        }

        // Decodes an obfuscated string constant stored as 64-bit Feistel blocks
        private fun decryptBlocks(blocks: IntArray, length: Int): String {
            // Each pair of ints is a 64-bit block put through 16 Feistel rounds with keys[0..15],
            // a final swap and keys[16] and keys[17]; it needs an even number of ints and at least
            // 18 keys.
            synchronized(BlockCipherState.lock) {
                val halves = CharArray(4)
                val out = CharArray(blocks.size shl 1)
                val keys = blockKeys.clone()
                BlockCipherState.index = 0
                // Pair i writes out[2i..2i+3]; index 2, for example, fills out[4..7].
                while (BlockCipherState.index < blocks.size) {
                    halves[0] = (blocks[BlockCipherState.index] shr 16).toChar()
                    halves[1] = blocks[BlockCipherState.index].toChar()
                    halves[2] = (blocks[BlockCipherState.index + 1] shr 16).toChar()
                    halves[3] = blocks[BlockCipherState.index + 1].toChar()
                    BlockCipherState.left = (halves[0].code shl 16) + halves[1].code
                    BlockCipherState.right = (halves[2].code shl 16) + halves[3].code
                    // Permuting the key copy before and after each block makes every block's keys
                    // depend on how many blocks came before.
                    BlockCipherState.permuteKeys(keys)
                    for (round in 0 until 16) {
                        BlockCipherState.left = BlockCipherState.left xor keys[round]
                        BlockCipherState.right = BlockCipherState.roundFunction(BlockCipherState.left) xor BlockCipherState.right
                        val swap = BlockCipherState.left
                        BlockCipherState.left = BlockCipherState.right
                        BlockCipherState.right = swap
                    }
                    val swap = BlockCipherState.left
                    BlockCipherState.left = BlockCipherState.right
                    BlockCipherState.right = swap xor keys[16]
                    BlockCipherState.left = BlockCipherState.left xor keys[17]
                    halves[0] = (BlockCipherState.left ushr 16).toChar()
                    halves[1] = BlockCipherState.left.toChar()
                    halves[2] = (BlockCipherState.right ushr 16).toChar()
                    halves[3] = BlockCipherState.right.toChar()
                    BlockCipherState.permuteKeys(keys)
                    out[BlockCipherState.index shl 1] = halves[0]
                    out[(BlockCipherState.index shl 1) + 1] = halves[1]
                    out[(BlockCipherState.index shl 1) + 2] = halves[2]
                    out[(BlockCipherState.index shl 1) + 3] = halves[3]
                    BlockCipherState.index += 2
                }
                // Only the first length characters are returned, dropping any padding in the last
                // block.
                return String(out, 0, length)
            }
        }
    }
}
