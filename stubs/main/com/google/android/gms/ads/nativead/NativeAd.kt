// Stands in for the Google Mobile Ads SDK's NativeAd (com.google.android.gms:play-services-ads, not
// served here): a plain holder of the assets the ad stand-in fills, no ad network behind it.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable

open class NativeAd(
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val icon: Image? = null
) {
    /** An image asset of the ad. */
    open class Image(val drawable: Drawable?)
}
