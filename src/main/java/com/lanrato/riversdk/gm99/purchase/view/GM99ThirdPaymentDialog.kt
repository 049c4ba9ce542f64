/*
 * A non-cancelable dialog offers three choices (close, Google Play or third-party payment) and
 * forwards the chosen one to a ThirdPaymentAction callback. The constructor inflates the layout
 * and routes clicks on all three views to this class; onClick then dismisses the dialog and
 * dispatches by view id.
 */
package com.lanrato.riversdk.gm99.purchase.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.payment.ThirdPaymentAction

class GM99ThirdPaymentDialog(context: Context, private val purchaseAction: ThirdPaymentAction?) : BaseDialog(context), View.OnClickListener {


    private lateinit var ivClose: ImageView
    private lateinit var layoutGp: View
    private lateinit var layoutPlat: View

    init {
        val view: View = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_payment"), null)
        setContentView(view)
        // The !! assertions make construction throw if any of these ids is missing from the
        // layout.
        ivClose = view.findViewById<ImageView>(ResourceUtils.getResourceId(context,"ivClose"))!!
        layoutGp = view.findViewById<View>(ResourceUtils.getResourceId(context,"layout_google_play"))!!
        layoutPlat = view.findViewById<View>(ResourceUtils.getResourceId(context,"layout_third_payment"))!!
        ivClose.setOnClickListener(this)
        layoutGp.setOnClickListener(this)
        layoutPlat.setOnClickListener(this)
        // With back presses and outside touches disabled, the user must tap one of the three views
        // to close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // The dialog is dismissed before the callback runs. It is dismissed even when
        // purchaseAction is null, and in that case nothing else happens.
        dismiss()
        purchaseAction?.let {
            when (v.id) {
                ivClose.id -> {
                    it.onCancel()
                }
                layoutGp.id -> {
                    it.onGooglePlayPayment()
                }
                layoutPlat.id -> {
                    it.onThridPayment()
                }
            }
        }

    }
}
