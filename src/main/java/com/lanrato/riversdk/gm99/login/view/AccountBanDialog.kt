/*
 * Shows an account-ban notice with the ban date in red and the ban reason, and it cannot be closed
 * by touching outside it. All setup happens in the constructor, in this order: inflate the layout
 * by resource name, look up the views, build the date and reason texts, then attach the button
 * listeners. Both buttons report the click to RiverDataMonitor first. Confirm then dismisses the
 * dialog, while the service button asks the shared GM99LoginPresenter to open the FAQ view.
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
import com.lanrato.riversdk.core.login.model.AccountBanInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenter

class AccountBanDialog(context: Context,private val banInfo: AccountBanInfo, val presenter: GM99LoginPresenter) : BaseDialog(context) {

    private lateinit var tvContent: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvReason: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var btnConnectService: TextView

    init {
        setBackgroundAlpha(0.4f)
        setCanceledOnTouchOutside(false)
        val view: View = LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(context, "a1_sdk_dialog_account_ban")
            ,null)
        setContentView(view)
        tvContent = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "tv_content")) as TextView
        tvDate = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "tv_date")) as TextView
        tvReason = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "tv_reason")) as TextView

        // The date line is the localized label, a full-width colon, then the raw date, so the date
        // always sits at the end of the string.
        val dateText = StringBuilder(ResourceUtils.getString(context, "a1_sdk_account_ban_date")).append("：").append(banInfo.date).toString()
        // indexOf returns the first match, so with a label four characters long the span runs from
        // 5 to 5 plus the date's length, covering only the date.
        val start = dateText.indexOf(banInfo.date)
        val end = start + banInfo.date.length
        val spannableString = SpannableString(dateText)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the red color on exactly the date characters and not on
        // text inserted at either edge.
        spannableString.setSpan(ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvDate.text = spannableString

        // The reason uses the same label, colon and value layout but gets no highlight.
        val reason = StringBuilder(ResourceUtils.getString(context, "a1_sdk_account_ban_reason")).append("：").append(banInfo.reason).toString()
        tvReason.text = reason

        btnConfirm = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "btn_confirm")) as TextView
        btnConnectService = view.findViewById<TextView>(ResourceUtils.getResourceId(context, "btn_connect_service")) as TextView
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // The click is tracked before dismiss so it is recorded even though the dialog
                // closes right after.
                RiverDataMonitor.getInstance().trackViewClick(this, it)
                dismiss()
            }
        })

        btnConnectService.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                RiverDataMonitor.getInstance().trackViewClick(this, it)
                // Passes the dialog's owner activity to the presenter and leaves this dialog open
                // behind the FAQ view.
                presenter.showFAQView(ownerActivity)
            }
        })
    }
}
