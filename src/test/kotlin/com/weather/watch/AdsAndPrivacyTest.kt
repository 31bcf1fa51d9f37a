/*
 * Robolectric tests of the native ad factory that MainActivity registers and of the Liftoff
 * privacy host API, covering both the success replies and how thrown errors are encoded back to
 * Dart.
 */
package com.weather.watch

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.weather.resources.R
import dartapp.DartStandIn
import dartapp.Host
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import io.flutter.plugins.googlemobileads.mediation.gma_mediation_applovin.FlutterError
import io.flutter.plugins.googlemobileads.mediation.gma_mediation_liftoffmonetize.LiftoffPrivacyApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The native ad view and the Liftoff privacy channel, then its error replies. */
@RunWith(RobolectricTestRunner::class)
class AdsAndPrivacyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every test in the class shares this DartStandIn, which becomes DartExecutor.dartApp as soon
     * as the test instance is built.
     */
    private val dart = DartStandIn(JSONObject(), print = {}).also { DartExecutor.dartApp = it }
    /**
     * Message channel prefix; the method name is appended on each send.
     */
    private val channel = "dev.flutter.pigeon.gma_mediation_liftoffmonetize.LiftoffPrivacyApi."

    @Test
    fun adFactoryBindsTheNativeAd() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Host.launcherIntent(app)).setup()
        val engine = activity.get().flutterEngine!!
        // The same drawable instance is checked later with assertSame, so the factory must pass
        // the icon through unchanged.
        val icon = ColorDrawable(0xff2196f3.toInt())
        val ad = NativeAd("Umbrellas", "Stay dry all week", "Install", NativeAd.Image(icon))
        // Looks the factory up on the activity's own engine by the name MainActivity registers it
        // under.
        val view = GoogleMobileAdsPlugin.getNativeAdFactory(engine, "adFactoryExample")!!.createNativeAd(ad, null)
        assertEquals(listOf("Umbrellas", "Stay dry all week", "Install"), Host.texts(view))
        assertSame(icon, view.findViewById<ImageView>(R.id.ad_app_icon)!!.drawable)
        // The call-to-action view must be registered on the NativeAdView, not only filled with
        // text.
        assertSame(view.findViewById<TextView>(R.id.ad_call_to_action), view.callToActionView)
        assertSame(ad, view.boundNativeAd)
        // Tears the activity down through its full lifecycle once the checks pass.
        activity.pause().stop().destroy()
    }

    /** Sets up the API on an engine Dart runs in; the API records its calls or throws [failure]. */
    private fun privacyApi(calls: MutableList<String>, failure: Throwable? = null) {
        val engine = FlutterEngine(app)
        LiftoffPrivacyApi.setUp(engine.dartExecutor.binaryMessenger, object : LiftoffPrivacyApi {
            override fun setGDPRStatus(optedIn: Boolean, consentMessageVersion: String?) {
                failure?.let { throw it }
                calls += "GDPR $optedIn $consentMessageVersion"
            }
            override fun setCCPAStatus(optedIn: Boolean) {
                failure?.let { throw it }
                calls += "CCPA $optedIn"
            }
        })
        // Runs Dart on this engine only after the host API handlers are set up.
        engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
    }

    @Test
    fun privacyMessagesReachTheApi() {
        val calls = mutableListOf<String>()
        privacyApi(calls)
        // A void host method replies with a one-element list holding null.
        assertEquals(listOf(null), dart.send(channel + "setGDPRStatus", listOf(true, "v2")))
        // A null consent version passes through to the API as null.
        assertEquals(listOf(null), dart.send(channel + "setGDPRStatus", listOf(false, null)))
        assertEquals(listOf(null), dart.send(channel + "setCCPAStatus", listOf(false)))
        assertEquals(listOf("GDPR true v2", "GDPR false null", "CCPA false"), calls)
    }

    @Test
    fun throwingApiRepliesCodeMessageAndDetails() {
        privacyApi(mutableListOf(), FlutterError("consent", "no consent form", mapOf("form" to 3)))
        // A FlutterError comes back as its own code, message and details, unchanged.
        assertEquals(listOf("consent", "no consent form", mapOf("form" to 3)), dart.send(channel + "setGDPRStatus", listOf(true, "v2")))
        // Sets the API up again on a fresh engine, this time throwing a plain exception.
        privacyApi(mutableListOf(), IllegalStateException("SDK not ready"))
        val reply = dart.send(channel + "setCCPAStatus", listOf(true)) as List<*>
        // Any other Throwable replies with its simple class name as the code and its toString as
        // the message.
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: SDK not ready"), reply.take(2))
        // Details start with the cause, null here, followed by the stack trace.
        assertTrue(reply[2].toString().startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException"))
    }
}
