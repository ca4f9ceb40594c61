// Stand-in for the Audience Network ad SDK, which is not rebuilt here: a plain View that fetches no ad.
package com.facebook.ads

import android.content.Context
import android.view.View

enum class AdSize { BANNER_HEIGHT_90 }

class AdView(context: Context, placementId: String, adSize: AdSize) : View(context) {
    fun loadAd() {}
    fun destroy() {}
}
