// Stand-in for the Flutter embedding's EventChannel (io.flutter.plugin.common): Dart's "listen" and
// "cancel" calls reach the StreamHandler; events go back as success or error envelopes, the end of
// the stream as an empty message.
package io.flutter.plugin.common

class EventChannel @JvmOverloads constructor(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MethodCodec = StandardMethodCodec.INSTANCE
) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun endOfStream()
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = codec.decodeMethodCall(message!!)
                when (call.method) {
                    "listen" -> {
                        // Unlike Flutter, a repeat listen does not cancel the old stream, and this
                        // sink still sends after cancel.
                        it.onListen(call.arguments, object : EventSink {
                            override fun success(event: Any?) = messenger.send(name, codec.encodeSuccessEnvelope(event))

                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                                messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

                            override fun endOfStream() = messenger.send(name, null)
                        })
                        reply.reply(codec.encodeSuccessEnvelope(null))
                    }
                    "cancel" -> {
                        // A cancel without a listen succeeds; Flutter replies with an error.
                        it.onCancel(call.arguments)
                        reply.reply(codec.encodeSuccessEnvelope(null))
                    }
                    else -> reply.reply(null)
                }
            }
        })
    }
}
