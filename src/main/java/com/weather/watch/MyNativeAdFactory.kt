package com.weather.watch

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.weather.resources.R
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

/**
 * Builds the native ad view that Dart's ad widget asks for under "adFactoryExample" (registered in
 * MainActivity): the native_ad layout inside a NativeAdView, filled from the ad's assets.
 */
class MyNativeAdFactory(private val layoutInflater: LayoutInflater) :
    GoogleMobileAdsPlugin.NativeAdFactory {

    override fun createNativeAd(nativeAd: NativeAd, customOptions: Map<String, Any>?): NativeAdView {
        val adView = NativeAdView(layoutInflater.context)
        layoutInflater.inflate(R.layout.native_ad, adView)

        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)!!
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)!!
        val callToActionView = adView.findViewById<TextView>(R.id.ad_call_to_action)!!
        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)!!

        headlineView.text = nativeAd.headline
        bodyView.text = nativeAd.body
        callToActionView.text = nativeAd.callToAction
        iconView.setImageDrawable(nativeAd.icon?.drawable)

        // The SDK reports clicks and impressions on the views registered here.
        adView.headlineView = headlineView
        adView.bodyView = bodyView
        adView.callToActionView = callToActionView
        adView.iconView = iconView
        adView.setNativeAd(nativeAd)
        return adView
    }
}
