/*
 * Lets native code read values held on the Flutter side through a single MethodChannel, turning
 * each asynchronous Flutter reply into a suspend return value. A process-wide singleton holds the
 * channel, and init must run before the getters are useful; until then every call returns its
 * default without contacting Flutter. Each public method names a Flutter method, packs any
 * arguments into a map, and hands invokeMethod a parser for the reply. invokeMethod resumes the
 * coroutine once, with either the parsed value or the caller's default. Most parsers read the
 * reply map's "data" key, while the three setters read "success".
 */
package com.weather.watch.channel

import com.google.gson.Gson
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.bean.NewsBean
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The private constructor leaves getInstance as the only way to create an instance.
 */
class FlutterDataChannel private constructor() {
    companion object {
        @Volatile private var INSTANCE: FlutterDataChannel? = null
        
        /**
         * Double-checked locking: the first check skips synchronization once the instance exists,
         * and the second check inside the lock stops two threads that both saw null from creating
         * two instances.
         */
        fun getInstance(): FlutterDataChannel {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: FlutterDataChannel().also { INSTANCE = it }
            }
        }

        /**
         * The rename is needed because the property's default JVM getter would also be
         * getInstance(), which clashes with the function above.
         */
        @get:JvmName("instanceProperty")
        val instance: FlutterDataChannel
            get() = getInstance()
    }

    /**
     * Stays null until init is called, and while it is null every request resolves to its default
     * at once.
     */
    private var channel: MethodChannel? = null
    
    val isChannelExists: Boolean
        get() = channel != null
    
    /**
     * Calling init again replaces the channel for all later calls.
     */
    fun init(channel: MethodChannel) {
        this.channel = channel
    }
    
    // 通道未初始化、调用出错或未实现时返回 defaultValue
    private suspend fun <T> invokeMethod(
        method: String, 
        arguments: Any? = null, 
        defaultValue: T, 
        parser: (Any?) -> T?
    ): T = suspendCoroutine { continuation ->
        val currentChannel = channel ?: run {
            // The labelled return stops execution here, so the channel is never used after the
            // continuation has already been resumed with the default.
            continuation.resume(defaultValue)
            return@suspendCoroutine
        }
        
        // Each of the three callbacks resumes the continuation exactly once, so the suspended
        // caller always gets a value as long as Flutter answers.
        currentChannel.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                try {
                    // A parser that returns null falls back to the default; for example, a reply
                    // of {"data": "yes"} to a Boolean getter yields false.
                    val data = parser(result) ?: defaultValue
                    continuation.resume(data)
                } catch (e: Exception) {
                    println("Error parsing data: ${e.message}")
                    continuation.resume(defaultValue)
                }
            }
            
            // A Flutter-side error reply is logged and treated like a missing value.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                println("Error: $errorCode, $errorMessage")
                continuation.resume(defaultValue)
            }
            
            override fun notImplemented() {
                println("Method not implemented")
                continuation.resume(defaultValue)
            }
        })
    }
    
    /**
     * The default is null, so a missing channel, an error reply or an absent "data" key all return
     * null. Gson turns the decoded map into JSON and back to build the bean from it.
     */
    suspend fun getFlutterWeatherData(): ForecastsBean? {
        return invokeMethod("getFlutterWeatherData", null, null) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data")?.let { data ->
                val json = Gson().toJson(data)
                Gson().fromJson(json, ForecastsBean::class.java)
            }
        }
    }
    
    suspend fun getFlutterNewsData(): NewsBean? {
        return invokeMethod("getFlutterNewsData", null, null) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data")?.let { data ->
                val json = Gson().toJson(data)
                Gson().fromJson(json, NewsBean::class.java)
            }
        }
    }
    
    suspend fun getIsIdentifiedUser(): Boolean {
        return invokeMethod("getIsIdentifiedUser", null, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    /**
     * Only data that arrives as a Long is accepted; any other type, including Integer, yields 0.
     */
    suspend fun getFirstEnterTime(): Long {
        return invokeMethod("getFirstEnterTime", null, 0L) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Long
        }
    }
    
    /**
     * Only data that arrives as an Int is accepted; a Long or Double yields 0.
     */
    suspend fun getPermanentTime(): Int {
        return invokeMethod("getPermanentTime", null, 0) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Int
        }
    }
    
    suspend fun getLocationAndCityAndIPAndBuyUser(): Boolean {
        return invokeMethod("getLocationAndCityAndIPAndBuyUser", null, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    /**
     * The two fallbacks differ: with no channel or an error reply the result is "", but a reply
     * whose data is missing or not a String gives "°C".
     */
    suspend fun getTemperatureUnit(): String {
        return invokeMethod("getTemperatureUnit", null, "") { result ->
            val resultMap = result as? Map<*, *>
            (resultMap?.get("data") as? String) ?: "°C"
        }
    }
    
    /**
     * Flutter receives the four inputs as a map under these keys, and the sunrise and sunset
     * strings are sent unchanged. With no valid reply the result is "".
     */
    suspend fun getBackgroundResource(isSmall: Boolean, code: Int, sunrise: String, sunset: String): String {
        val arguments = mapOf(
            "isSmall" to isSmall,
            "code" to code,
            "sunrise" to sunrise,
            "sunset" to sunset
        )
        return invokeMethod("getBackgroundResource", arguments, "") { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? String
        }
    }
    
    suspend fun getKeyOpenAppTime(): Long {
        return invokeMethod("getKeyOpenAppTime", null, 0L) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Long
        }
    }
    
    suspend fun getNewsCloudSwitch(): Boolean {
        return invokeMethod("getNewsCloudSwitch", null, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    suspend fun getNewsCloudSwitchFold(): Boolean {
        return invokeMethod("getNewsCloudSwitchFold", null, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    suspend fun getPopCloseSwitch(): Boolean {
        return invokeMethod("getPopCloseSwitch", null, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    /**
     * This getter defaults to 14 rather than 0, so with no channel or a bad reply the caller sees
     * 14.
     */
    suspend fun getPopNum(): Int {
        return invokeMethod("getPopNum", null, 14) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Int
        }
    }
    
    /**
     * The Double is sent under the key "value", and the result is "" when no String comes back.
     */
    suspend fun getWpName(value: Double): String {
        val arguments = mapOf("value" to value)
        return invokeMethod("getWpName", arguments, "") { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? String
        }
    }
    
    suspend fun getIsBuyUser(): Boolean {
        return invokeMethod("getIsBuyUser", null, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    suspend fun getIsAddCity(): Boolean {
        return invokeMethod("getIsAddCity", null, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    /**
     * The aqi is sent as an argument, and the result is 0 when no Int comes back.
     */
    suspend fun getAqiIndex(aqi: Int): Int {
        val arguments = mapOf("aqi" to aqi)
        return invokeMethod("getAqiIndex", arguments, 0) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Int
        }
    }
    
    suspend fun getWeatherSkyConType(code: Int): Int {
        val arguments = mapOf("code" to code)
        return invokeMethod("getWeatherSkyConType", arguments, 0) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Int
        }
    }
    
    /**
     * With no valid reply the result is false, the same as night.
     */
    suspend fun isDay(sunrise: String, sunset: String): Boolean {
        val arguments = mapOf(
            "sunrise" to sunrise,
            "sunset" to sunset
        )
        return invokeMethod("isDay", arguments, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    suspend fun isFullScreenIntent(): Boolean {
        return invokeMethod("isFullScreenIntent", null, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Boolean
        }
    }
    
    // FCM推送相关方法
    suspend fun getFcmDailyDate(): String {
        // The result is "" when there is no channel, an error reply, or data that is not a String.
        return invokeMethod("getFcmDailyDate", null, "") { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? String
        }
    }
    
    /**
     * Setters read "success" rather than "data", so a reply that carries only "data" returns false
     * even if the write happened.
     */
    suspend fun setFcmDailyDate(date: String): Boolean {
        val arguments = mapOf("date" to date)
        return invokeMethod("setFcmDailyDate", arguments, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("success") as? Boolean
        }
    }
    
    suspend fun getFcmDailyCount(): Int {
        return invokeMethod("getFcmDailyCount", null, 0) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Int
        }
    }
    
    /**
     * Returns true only when Flutter replies with a Boolean true under "success".
     */
    suspend fun setFcmDailyCount(count: Int): Boolean {
        val arguments = mapOf("count" to count)
        return invokeMethod("setFcmDailyCount", arguments, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("success") as? Boolean
        }
    }
    
    suspend fun getFcmDailyRestoreCount(): Int {
        return invokeMethod("getFcmDailyRestoreCount", null, 0) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("data") as? Int
        }
    }
    
    /**
     * Returns true only when Flutter replies with a Boolean true under "success"; any other reply
     * gives false.
     */
    suspend fun setFcmDailyRestoreCount(count: Int): Boolean {
        val arguments = mapOf("count" to count)
        return invokeMethod("setFcmDailyRestoreCount", arguments, false) { result ->
            val resultMap = result as? Map<*, *>
            resultMap?.get("success") as? Boolean
        }
    }
}
