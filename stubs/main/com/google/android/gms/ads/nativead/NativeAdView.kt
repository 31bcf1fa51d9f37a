// Stands in for the Google Mobile Ads SDK's NativeAdView (com.google.android.gms:play-services-ads,
// not served here): the container that holds an ad's views and the ad bound to them.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

open class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null

    /** The ad last passed to setNativeAd, null until then. */
    var boundNativeAd: NativeAd? = null
        private set

    fun setNativeAd(ad: NativeAd) {
        boundNativeAd = ad
    }
}
