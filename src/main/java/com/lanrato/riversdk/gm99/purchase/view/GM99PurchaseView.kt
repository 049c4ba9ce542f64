/*
 * On creation, this purchase screen view inflates its loading layout into itself, animates the
 * loading image, and then calls the inherited purchase step.
 */
package com.lanrato.riversdk.gm99.purchase.view

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseView

class GM99PurchaseView(activity: Activity, extra: Bundle?): PurchaseView(activity, extra) {
    private val TAG = "GM99PurchaseView"

    override fun onCreate(activity: Activity) {
        super.onCreate(activity)
        // The layout is inflated before purchase runs, so the loading image is already animating
        // while the purchase step runs.
        initView(activity)
        purchase(activity)
    }

    private fun initView(activity: Activity) {
        FrameLayout.inflate(activity, ResourceUtils.getLayoutId(activity, "a1_sdk_activity_googlepay"), this)
        showAnim(findViewById<ImageView>(ResourceUtils.getResourceId(activity, "pay_loading_image")))
    }
}
