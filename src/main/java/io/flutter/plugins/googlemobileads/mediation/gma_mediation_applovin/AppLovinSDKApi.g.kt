package io.flutter.plugins.googlemobileads.mediation.gma_mediation_applovin

import android.util.Log

/** Error a host API throws to reply to Flutter with its own code, message and details. */
class FlutterError(val code: String, override val message: String? = null, val details: Any? = null) : Throwable()

/** Wraps a reply [result] in a [List] object. */
private fun wrapResult(result: Any?): List<Any?> {
  // A successful reply is a single-element list. A void result becomes listOf(null).
  return listOf(result)
}

/**
 * Wraps an exception [exception] in a [List] object, making sure to unwrap [FlutterError] into
 * its code, message and details.
 */
internal fun wrapError(exception: Throwable): List<Any?> {
  // Error replies are always a three-element list: code, message, details.
  if (exception is FlutterError) {
    return listOf(
      exception.code,
      exception.message,
      exception.details
    )
  } else {
    // For any other Throwable, the class simple name is used as the code, and the stack trace goes
    // into details.
    return listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}
