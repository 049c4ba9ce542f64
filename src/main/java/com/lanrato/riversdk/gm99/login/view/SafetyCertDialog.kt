/*
 * Confirmation dialog that shows a web page above confirm and cancel buttons. The init block
 * inflates the layout, turns off closing by outside touch, and wires each button to log the click,
 * dismiss the dialog, then call the matching ConfirmCallback method. Content is loaded and the
 * dialog is shown only through show(url).
 */
package com.lanrato.riversdk.gm99.login.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog

class SafetyCertDialog(context: Context, private val listener: ConfirmCallback) : BaseDialog(context) {

    private var wvContent: WebView
    private var btnConfirm: Button
    private var btnCancel: Button

    init {
        val view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_tip"), null)
        setContentView(view)
        // Outside taps do not close the dialog, so a button press is the way to reach the
        // listener.
        setCanceledOnTouchOutside(false)

        wvContent = view.findViewById<WebView>(ResourceUtils.getResourceId(context, "wvContent"))!!
        btnConfirm = view.findViewById<Button>(ResourceUtils.getResourceId(context, "btnConfirm"))!!
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                RiverDataMonitor.getInstance().trackViewClick(this, v)
                // The dialog is dismissed before the callback runs, in both button handlers.
                dismiss()
                listener.onConfirm()
            }
        })
        btnCancel = view.findViewById<Button>(ResourceUtils.getResourceId(context, "btnCancel"))!!
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                RiverDataMonitor.getInstance().trackViewClick(this, v)
                dismiss()
                listener.onCancel()
            }
        })
    }

    /**
     * A null or empty url loads nothing and leaves the dialog hidden; the cast is reached only
     * after the non-empty check passes.
     */
    fun show(url: String?) {
        if (StringUtils.isNotEmpty(url)) {
            wvContent.loadUrl(url as String)
            super.show()
        }
    }
}
