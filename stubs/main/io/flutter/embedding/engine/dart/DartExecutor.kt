// Stand-in for the Flutter embedding's DartExecutor (io.flutter.embedding.engine.dart). There is no
// Dart VM here: the messenger joins the platform side to a Dart side in the same process, and
// starting an entrypoint or a callback hands that side to whatever plays the Dart app (dartApp).
package io.flutter.embedding.engine.dart

import android.content.res.AssetManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.FlutterCallbackInformation
import java.nio.ByteBuffer

class DartExecutor {
    /** Runs the Dart side of an engine: the executor and the entrypoint or callback name. */
    fun interface DartApp {
        fun run(executor: DartExecutor, entrypoint: String)
    }

    class DartEntrypoint(@JvmField val pathToBundle: String, @JvmField val dartEntrypointFunctionName: String) {
        companion object {
            @JvmStatic
            fun createDefault() = DartEntrypoint("flutter_assets", "main")
        }
    }

    class DartCallback(
        @JvmField val androidAssetManager: AssetManager?,
        @JvmField val pathToBundle: String,
        @JvmField val callbackHandle: FlutterCallbackInformation
    )

    private val platformHandlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val dartHandlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

    /** The platform side's messenger: what plugins and channels in this app use. */
    val binaryMessenger: BinaryMessenger = Side(platformHandlers, dartHandlers)

    /** The Dart side's messenger, for the Dart app. */
    val dartMessenger: BinaryMessenger = Side(dartHandlers, platformHandlers)

    var isExecutingDart = false
        private set

    fun executeDartEntrypoint(entrypoint: DartEntrypoint) = execute(entrypoint.dartEntrypointFunctionName)

    fun executeDartCallback(callback: DartCallback) = execute(callback.callbackHandle.callbackName)

    private fun execute(entrypoint: String) {
        check(!isExecutingDart) { "This DartExecutor is already executing Dart code." }
        isExecutingDart = true
        dartApp?.run(this, entrypoint)
    }

    internal fun detach() {
        platformHandlers.clear()
        dartHandlers.clear()
    }

    /** Delivers to the handler the other side set on the channel; with none the reply is empty. */
    private class Side(
        private val own: MutableMap<String, BinaryMessenger.BinaryMessageHandler>,
        private val other: Map<String, BinaryMessenger.BinaryMessageHandler>
    ) : BinaryMessenger {
        override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
            val handler = other[channel] ?: return run { callback?.reply(null) }
            handler.onMessage(message) { reply -> callback?.reply(reply) }
        }

        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
            if (handler == null) own.remove(channel) else own[channel] = handler
        }
    }

    companion object {
        @JvmStatic
        var dartApp: DartApp? = null
    }
}
