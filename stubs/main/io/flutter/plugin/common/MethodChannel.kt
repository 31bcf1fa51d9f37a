// Stand-in for the Flutter embedding's MethodChannel (io.flutter.plugin.common): method calls and
// their replies over a BinaryMessenger, encoded with a MethodCodec.
package io.flutter.plugin.common

import android.util.Log

class MethodChannel @JvmOverloads constructor(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MethodCodec = StandardMethodCodec.INSTANCE
) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    @JvmOverloads
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.send(name, codec.encodeMethodCall(MethodCall(method, arguments)), callback?.let {
            BinaryMessenger.BinaryReply { reply ->
                // No handler on the other side answers with an empty reply.
                if (reply == null) return@BinaryReply it.notImplemented()
                try {
                    it.success(codec.decodeEnvelope(reply))
                } catch (e: FlutterException) {
                    it.error(e.code, e.message, e.details)
                }
            }
        })
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = codec.decodeMethodCall(message!!)
                try {
                    it.onMethodCall(call, object : Result {
                        override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

                        override fun notImplemented() = reply.reply(null)
                    })
                } catch (e: RuntimeException) {
                    Log.e("MethodChannel#$name", "Failed to handle method call", e)
                    // The stack trace goes in the error details here; Flutter sends null details
                    // and carries the stack trace in its own envelope field.
                    reply.reply(codec.encodeErrorEnvelope("error", e.message, Log.getStackTraceString(e)))
                }
            }
        })
    }
}
