// Stands in for the google_mobile_ads Flutter plugin's GoogleMobileAdsPlugin
// (io.flutter.plugins.googlemobileads), which no Maven registry serves: the native ad factories an
// app registers per engine, for the Dart ad widget stand-in to build its views with.
package io.flutter.plugins.googlemobileads

import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.embedding.engine.FlutterEngine

class GoogleMobileAdsPlugin {

    /** Builds the view for a native ad that Dart asks for by factory id. */
    interface NativeAdFactory {
        fun createNativeAd(nativeAd: NativeAd, customOptions: Map<String, Any>?): NativeAdView
    }

    companion object {
        private const val TAG = "GoogleMobileAdsPlugin"

        private val factories = HashMap<FlutterEngine, MutableMap<String, NativeAdFactory>>()

        /** Returns false when [factoryId] is already registered on [engine]. */
        @JvmStatic
        fun registerNativeAdFactory(engine: FlutterEngine, factoryId: String, factory: NativeAdFactory): Boolean {
            val engineFactories = factories.getOrPut(engine) { HashMap() }
            if (engineFactories.containsKey(factoryId)) {
                Log.e(TAG, "A NativeAdFactory with the following factoryId already exists: $factoryId")
                return false
            }
            engineFactories[factoryId] = factory
            return true
        }

        /** Removes and returns the factory registered under [factoryId], if any. */
        @JvmStatic
        fun unregisterNativeAdFactory(engine: FlutterEngine, factoryId: String): NativeAdFactory? {
            val engineFactories = factories[engine] ?: return null
            val removed = engineFactories.remove(factoryId)
            if (engineFactories.isEmpty()) {
                factories.remove(engine)
            }
            return removed
        }

        /** The factory the Dart ad widget names, or null when none is registered on [engine]. */
        @JvmStatic
        fun getNativeAdFactory(engine: FlutterEngine, factoryId: String): NativeAdFactory? =
            factories[engine]?.get(factoryId)
    }
}
