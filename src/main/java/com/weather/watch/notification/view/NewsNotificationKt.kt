package com.weather.watch.notification.view

/**
 * All three are positive, which fitContent takes as the signal to skip measuring.
 */
const val LAYOUT_STYLE_BIG = 1
const val LAYOUT_STYLE_SMALL_NEW = 2
const val LAYOUT_STYLE_SMALL = 3
