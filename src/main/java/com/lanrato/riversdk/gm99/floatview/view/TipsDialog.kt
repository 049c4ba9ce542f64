/*
 * Shows a two-button prompt from an inflated layout and reports the user's choice to an optional
 * listener. Each button records the click with the data monitor, dismisses the dialog, then calls
 * onConfirm or onCancel. With a null listener the dialog just closes.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * @Description 弹窗提示
 */
class TipsDialog(
        var mContext: Context,
        var mListener: ConfirmCallback?
) : BaseDialog(mContext) {
    private val view: View = LayoutInflater.from(mContext).inflate(
            ResourceUtils.getLayoutId(mContext, "a1_sdk_floatview_remind_dialog"),
            null
    )
    private val btnConfirm: Button
    private val btnDismiss: Button

    init {
        setContentView(view)
        // The !! throws during construction if the layout has no view with this id; the same holds
        // for the dismiss button.
        btnConfirm = view.findViewById<Button>(
                ResourceUtils.getResourceId(mContext, "btn_comfirm")
        )!!
        btnConfirm.setBackgroundDrawable(
                ResourceUtils.addStateDrawable(mContext, "a1_sdk_floatview_bt", "a1_sdk_floatview_bt_press")
        )
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                RiverDataMonitor.getInstance().trackViewClick(this, it)
                // The dialog is dismissed before the callback, so the callback runs with the
                // dialog already closing.
                dismiss()
                mListener?.onConfirm()
            }
        })
        btnDismiss = view.findViewById<Button>(
                ResourceUtils.getResourceId(mContext, "btn_dismiss")
        )!!
        btnDismiss.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                RiverDataMonitor.getInstance().trackViewClick(this, it)
                dismiss()
                mListener?.onCancel()
            }
        })
    }
}
