// Stand-in for the Flutter embedding's MessageCodec and MethodCodec (io.flutter.plugin.common).
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec<T> {
    fun encodeMessage(message: T?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): T?
}

/** Thrown by a [MethodCodec] when it decodes an error envelope. */
class FlutterException(val code: String, message: String?, val details: Any?) : RuntimeException(message)

interface MethodCodec {
    fun encodeMethodCall(methodCall: MethodCall): ByteBuffer

    fun decodeMethodCall(methodCall: ByteBuffer): MethodCall

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer

    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer

    /** Returns the result of a success envelope, throws [FlutterException] for an error one. */
    fun decodeEnvelope(envelope: ByteBuffer): Any?
}
