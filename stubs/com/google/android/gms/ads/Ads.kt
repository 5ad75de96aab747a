// Stand-in for the ad service's client (com.google.android.gms.ads), which is not rebuilt here: only the
// members Player calls. No ad network is reachable, so every load answers later, on the main thread,
// that no ad was found.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context?) {}
}

class AdSize private constructor() {
    companion object {
        val BANNER = AdSize()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : FrameLayout(context!!, attrs) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    /**
     * The size is ignored here; the real AdView keeps it and returns it from getAdSize.
     */
    fun setAdSize(size: AdSize) {}

    fun loadAd(request: AdRequest) {
        // 3: no ad found.
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(3) }
    }
}
