package io.flutter.plugins.googlemobileads.mediation.gma_mediation_liftoffmonetize

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugins.googlemobileads.mediation.gma_mediation_applovin.wrapError

/**
 * Liftoff Monetize privacy APIs to control GDPR and CCPA settings on the Liftoff Monetize SDK.
 *
 * Generated interface from Pigeon that represents a handler of messages from Flutter.
 */
interface LiftoffPrivacyApi {
  /**
   * Sets the user's GDPR consent status.
   */
  fun setGDPRStatus(optedIn: Boolean, consentMessageVersion: String?)

  /**
   * Sets the user's CCPA consent status.
   */
  fun setCCPAStatus(optedIn: Boolean)

  companion object {
    /** The codec used by LiftoffPrivacyApi. */
    val codec: MessageCodec<Any?> by lazy {
      StandardMessageCodec()
    }
    /** Sets up an instance of `LiftoffPrivacyApi` to handle messages through the [binaryMessenger]. */
    fun setUp(binaryMessenger: BinaryMessenger, api: LiftoffPrivacyApi?) {
      run {
        // The channel name must match the name the Dart side sends on, or messages never reach
        // this handler.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.gma_mediation_liftoffmonetize.LiftoffPrivacyApi.setGDPRStatus", codec)
        // Passing a null api removes the handler, which unregisters the channel.
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Arguments arrive positionally as [optedIn, consentMessageVersion]. The order must
            // match the caller.
            val optedInArg = args[0] as Boolean
            // This value may be null, and it is passed through to setGDPRStatus as null.
            val consentMessageVersionArg = args[1] as String?
            val wrapped: List<Any?> = try {
              api.setGDPRStatus(optedInArg, consentMessageVersionArg)
              listOf(null)
            } catch (exception: Throwable) {
              wrapError(exception)
            }
            // Both success and error paths reply exactly once per message.
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.gma_mediation_liftoffmonetize.LiftoffPrivacyApi.setCCPAStatus", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The only argument expected is optedIn at index 0.
            val optedInArg = args[0] as Boolean
            val wrapped: List<Any?> = try {
              api.setCCPAStatus(optedInArg)
              listOf(null)
            } catch (exception: Throwable) {
              wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
