// Stand-in for the Dart (Flutter) app, which is not in this repo. It plays the Dart side of every
// engine over the app's real channel names: answers flutter_data_channel from the "data" object of
// the user's JSON file (a setX call stores its value for getX, as Dart's prefs would), listens on
// the event channel, takes notification clicks, registers its background callback, makes the calls
// it is told to and prints every message both ways.
package dartapp

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.view.FlutterCallbackInformation
import org.json.JSONArray
import org.json.JSONObject

class DartStandIn(data: JSONObject, private val print: (String) -> Unit = ::println) : DartExecutor.DartApp {
    /** Dart's answers: method name to the value sent back under "data". */
    val data: MutableMap<String, Any?> = toValue(data) as MutableMap<String, Any?>

    /** Everything Dart received, as "channel method args" or "channel event", in order. */
    val received = mutableListOf<String>()

    /** Messenger of the UI engine (MainActivity's), which Dart's own calls go through. */
    lateinit var messenger: BinaryMessenger
        private set

    /** The handle Dart passes to initBackgroundService, as PluginUtilities.getCallbackHandle gives it. */
    val backgroundHandle: Long = FlutterCallbackInformation.registerCallback("backgroundMain")

    override fun run(executor: DartExecutor, entrypoint: String) {
        val messenger = executor.dartMessenger
        if (entrypoint == "main" || !this::messenger.isInitialized) this.messenger = messenger
        print("Dart: engine runs $entrypoint")
        MethodChannel(messenger, "flutter_data_channel").setMethodCallHandler { call, result ->
            log("flutter_data_channel", "${call.method} ${call.arguments ?: ""}")
            val args = call.arguments as? Map<*, *>
            if (call.method.startsWith("set") && args != null) {
                data["get" + call.method.removePrefix("set")] = args.values.first()
                result.success(mapOf("success" to true))
            } else if (data.containsKey(call.method)) {
                result.success(mapOf("data" to data[call.method]))
            } else {
                result.notImplemented()
            }
        }
        for (channel in listOf("flutter_notification_click_channel")) {
            MethodChannel(messenger, channel).setMethodCallHandler { call, result ->
                log(channel, "${call.method} ${call.arguments ?: ""}")
                result.success(null)
            }
        }
        listen(messenger, "flutter_receiver_plugin_event")
    }

    /** Subscribes to an event channel as Dart's receiveBroadcastStream does. */
    private fun listen(messenger: BinaryMessenger, channel: String) {
        messenger.setMessageHandler(channel) { message, _ ->
            val event = message?.let { runCatching { StandardMethodCodec.INSTANCE.decodeEnvelope(it) }.getOrElse { e -> e } }
            log(channel, "event $event")
        }
        messenger.send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(io.flutter.plugin.common.MethodCall("listen", null))) {}
    }

    /** Dart's invokeMethod: prints the call and the reply, returns the reply (or "error ..."). */
    fun invoke(channel: String, method: String, args: Any? = null): Any? {
        print("Dart -> $channel: $method ${args ?: ""}")
        var answer: Any? = "no reply"
        MethodChannel(messenger, channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answer = "error $errorCode $errorMessage"
            }
            override fun notImplemented() { answer = "notImplemented" }
        })
        print("Dart <- $channel: $method = $answer")
        return answer
    }

    /** Dart's BasicMessageChannel.send with the standard codec (Pigeon APIs). */
    fun send(channel: String, message: Any?): Any? {
        print("Dart -> $channel: $message")
        var answer: Any? = "no reply"
        BasicMessageChannel(messenger, channel, StandardMessageCodec.INSTANCE).send(message) { answer = it }
        print("Dart <- $channel: $answer")
        return answer
    }

    private fun log(channel: String, text: String) {
        received += "$channel $text"
        print("Dart <- $channel: $text")
    }

    companion object {
        /** JSON to the values Dart would send: maps, lists, Int / Long / Double, String, Boolean. */
        fun toValue(json: Any?): Any? = when (json) {
            JSONObject.NULL, null -> null
            is JSONObject -> json.keys().asSequence().associateWithTo(LinkedHashMap()) { toValue(json.get(it)) }
            is JSONArray -> (0 until json.length()).map { toValue(json.get(it)) }
            else -> json
        }
    }
}
