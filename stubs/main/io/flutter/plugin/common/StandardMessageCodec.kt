// Stand-in for the Flutter embedding's StandardMessageCodec / StandardMethodCodec
// (io.flutter.plugin.common): Flutter's standard binary format for null, booleans, numbers, strings,
// byte arrays, lists and maps, so values cross the channel with the types Dart would give them
// (an integer that fits 32 bits arrives as Int, a larger one as Long).
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class StandardMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val out = ByteArrayOutputStream()
        writeValue(out, message)
        return wrap(out)
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        message.order(ByteOrder.LITTLE_ENDIAN)
        val value = readValue(message)
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    fun writeValue(out: ByteArrayOutputStream, value: Any?) {
        // Only the types listed are encoded here; Flutter also takes BigInteger, typed int, long,
        // float and double arrays, and any CharSequence.
        when (value) {
            null -> out.write(NULL)
            true -> out.write(TRUE)
            false -> out.write(FALSE)
            is Int, is Short, is Byte -> { out.write(INT); writeBytes(out, 4) { it.putInt((value as Number).toInt()) } }
            is Long -> { out.write(LONG); writeBytes(out, 8) { it.putLong(value) } }
            is Float, is Double -> { out.write(DOUBLE); writeBytes(out, 8) { it.putDouble((value as Number).toDouble()) } }
            is String -> { out.write(STRING); writeBytes(out, value.toByteArray(Charsets.UTF_8)) }
            is ByteArray -> { out.write(BYTE_ARRAY); writeBytes(out, value) }
            is List<*> -> { out.write(LIST); writeSize(out, value.size); value.forEach { writeValue(out, it) } }
            is Map<*, *> -> {
                out.write(MAP); writeSize(out, value.size)
                value.forEach { (k, v) -> writeValue(out, k); writeValue(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    fun readValue(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return when (val type = buffer.get().toInt()) {
            NULL -> null
            TRUE -> true
            FALSE -> false
            INT -> buffer.int
            LONG -> buffer.long
            // Doubles are read and written here with no padding; Flutter aligns each double to an
            // 8-byte boundary, so the two byte layouts differ.
            DOUBLE -> buffer.double
            STRING -> String(readBytes(buffer), Charsets.UTF_8)
            BYTE_ARRAY -> readBytes(buffer)
            LIST -> ArrayList<Any?>().apply { repeat(readSize(buffer)) { add(readValue(buffer)) } }
            MAP -> HashMap<Any?, Any?>().apply { repeat(readSize(buffer)) { put(readValue(buffer), readValue(buffer)) } }
            else -> throw IllegalArgumentException("Message corrupted, type $type")
        }
    }

    private fun writeBytes(out: ByteArrayOutputStream, size: Int, put: (ByteBuffer) -> Unit) {
        val b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
        put(b)
        out.write(b.array())
    }

    private fun writeBytes(out: ByteArrayOutputStream, bytes: ByteArray) {
        writeSize(out, bytes.size)
        out.write(bytes)
    }

    // Sizes under 254 take one byte; larger ones a marker byte and four bytes.
    private fun writeSize(out: ByteArrayOutputStream, size: Int) {
        if (size < 254) out.write(size) else { out.write(255); writeBytes(out, 4) { it.putInt(size) } }
    }

    /**
     * Flutter writes sizes up to 65535 as marker 254 plus two bytes and reads 254 that way; this
     * stub reads either marker as four bytes.
     */
    private fun readSize(buffer: ByteBuffer): Int {
        val b = buffer.get().toInt() and 0xff
        return if (b < 254) b else buffer.int
    }

    private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(readSize(buffer)).also { buffer.get(it) }

    companion object {
        @JvmField val INSTANCE = StandardMessageCodec()
        private const val NULL = 0
        private const val TRUE = 1
        private const val FALSE = 2
        private const val INT = 3
        private const val LONG = 4
        private const val DOUBLE = 6
        private const val STRING = 7
        private const val BYTE_ARRAY = 8
        private const val LIST = 12
        private const val MAP = 13

        internal fun wrap(out: ByteArrayOutputStream): ByteBuffer =
            ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
    }
}

/** Method calls are [method, arguments]; replies are [0, result] or [1, code, message, details]. */
class StandardMethodCodec(private val messageCodec: StandardMessageCodec = StandardMessageCodec.INSTANCE) : MethodCodec {
    override fun encodeMethodCall(methodCall: MethodCall): ByteBuffer =
        encode(methodCall.method, methodCall.arguments)

    override fun decodeMethodCall(methodCall: ByteBuffer): MethodCall {
        methodCall.order(ByteOrder.LITTLE_ENDIAN)
        val method = messageCodec.readValue(methodCall)
        val arguments = messageCodec.readValue(methodCall)
        require(method is String && !methodCall.hasRemaining()) { "Method call corrupted" }
        return MethodCall(method, arguments)
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(0, result)

    override fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer =
        encode(1, errorCode, errorMessage, errorDetails)

    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        envelope.order(ByteOrder.LITTLE_ENDIAN)
        return when (envelope.get().toInt()) {
            // A success envelope with trailing bytes is accepted here; Flutter rejects it as
            // corrupted.
            0 -> messageCodec.readValue(envelope)
            1 -> throw FlutterException(
                messageCodec.readValue(envelope) as String,
                messageCodec.readValue(envelope) as String?,
                messageCodec.readValue(envelope)
            )
            else -> throw IllegalArgumentException("Envelope corrupted")
        }
    }

    private fun encode(vararg values: Any?): ByteBuffer {
        val out = ByteArrayOutputStream()
        values.forEachIndexed { i, v -> if (i == 0 && v is Int) out.write(v) else messageCodec.writeValue(out, v) }
        return StandardMessageCodec.wrap(out)
    }

    companion object {
        @JvmField val INSTANCE = StandardMethodCodec()
    }
}
