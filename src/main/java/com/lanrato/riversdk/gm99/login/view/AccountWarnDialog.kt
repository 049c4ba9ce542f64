/*
 * Shows an account warning whose text is formatted with a date, and that date is colored red. The
 * layout defaults to a built-in name but a caller may pass another. Any replacement must still
 * contain tv_content, btn_confirm and btn_connect_service, because all three are looked up by
 * those ids. Every click is tracked before Confirm dismisses or the service button hands off to
 * the presenter's FAQ view. The dialog is full screen and ignores back presses and outside
 * touches, so the buttons are the only way out.
 */
package com.lanrato.riversdk.gm99.login.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenter

class AccountWarnDialog(context: Context, date: String,gameResLayout: String?, private val presenter: GM99LoginPresenter) : BaseDialog(context) {

    private lateinit var layoutRes: String
    private lateinit var tvContent: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var btnConnectService: TextView

    init {
        layoutRes = "a1_sdk_dialog_account_warn"
        // A null or empty gameResLayout keeps the default layout, and any other value replaces it
        // unchanged.
        if (!StringUtils.isEmpty(gameResLayout)) {
            layoutRes = gameResLayout as String
        }
        setBackgroundAlpha(0.4f)
        val view: View = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, layoutRes)
            ,null)
        setContentView(view)
        tvContent = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "tv_content")) as TextView
        btnConfirm = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "btn_confirm")) as TextView
        btnConnectService = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "btn_connect_service")) as TextView
        // The date is passed as a format argument, so it is substituted into the localized
        // template before the highlight is located.
        val content = ResourceUtils.getString(getContext(), "a1_sdk_account_warn_content", date)
        // Searching the formatted text for the date finds where the template placed it, wherever
        // that is in the string.
        val start = content.indexOf(date)
        val end = start + date.length
        val spannableString = SpannableString(content)
        spannableString.setSpan(ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContent.text = spannableString
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                RiverDataMonitor.getInstance().trackViewClick(this, it)
                dismiss()
            }
        })
        btnConnectService.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                RiverDataMonitor.getInstance().trackViewClick(this, it)
                presenter.showFAQView(ownerActivity)
            }
        })
        // These calls run after setContentView, once the view exists, and they make the dialog
        // full screen and closable only through its buttons.
        fullScreen()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
