// Stand-in for the Flutter embedding's BasicMessageChannel (io.flutter.plugin.common): plain messages
// encoded with a MessageCodec, each answered by one reply.
package io.flutter.plugin.common

class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>
) {
    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    fun send(message: T?, callback: Reply<T>?) {
        messenger.send(name, codec.encodeMessage(message), callback?.let {
            BinaryMessenger.BinaryReply { reply -> it.reply(codec.decodeMessage(reply)) }
        })
    }

    fun setMessageHandler(handler: MessageHandler<T>?) {
        // A throwing handler propagates here; Flutter logs it and replies empty.
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMessage(codec.decodeMessage(message)) { r -> reply.reply(codec.encodeMessage(r)) }
            }
        })
    }
}
