/*
 * Registration dialog that inflates its layout by resource name and makes itself the text watcher
 * and click listener for three input fields, an agreement toggle, service and privacy links, a
 * register button and a record toggle. Each edit re-checks whether all fields are filled, which
 * turns the register button on or off. Pressing the button checks the agreement flag and that both
 * passwords match, then hands the trimmed account and password to GM99LoginPresenter. The record
 * toggle's state is set by show(isRecord), and each click on it is reported back through iAction.
 */
package com.lanrato.riversdk.gm99.login.view

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.OnFinishedListener
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IDialog
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenter

/**
 * 注册界面
 */
class GM99RegisterDialog(context: Context, presenter: GM99LoginPresenter, private val iAction: OnFinishedListener?) : IDialog(context, presenter) {

    /**
     * These are lateinit and assigned in init(view), so initView must run before afterTextChanged,
     * dismiss, onClick or show(isRecord) use them, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var etRegisterAccount: EditText
    private lateinit var etRegisterPassword: EditText
    private lateinit var etConfirmPassword: EditText
    private lateinit var ivAgree: ImageView
    private lateinit var tvService: TextView
    private lateinit var tvPrivacy: TextView
    private lateinit var btnRegister: Button
    private lateinit var ivRecord: ImageView
    private lateinit var tvRecordInfo: TextView

    /**
     * Starts true to match ivAgree.isSelected = true in init, and onClick flips the flag and the
     * icon together so they stay in step.
     */
    private var mIsAgree = true //协议复选框状态
    /**
     * show(isRecord) overwrites this before display, and each toggle click flips it.
     */
    private var mIsRecord = true

    override fun initView() {
        // The layout and the window animation are looked up by name at runtime through
        // ResourceUtils rather than through generated R constants.
        val view = LayoutInflater.from(mContext)
                .inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_dialog_register"), null)
        init(view)
        setContentView(view)
        window?.setWindowAnimations(ResourceUtils.getStyleId(mContext, "a1_register_dialog_anim"))
    }

    /**
     * Ignores s and re-reads all three fields, since the same watcher is attached to each. For
     * example, account "bob", password "x" and confirm "   " give an empty confirm after trim, so
     * the button stays disabled and gray.
     */
    override fun afterTextChanged(s: Editable?) {
        val account = etRegisterAccount.text.toString().trim() //使用trim()方法将前后多余空格去掉
        val password = etRegisterPassword.text.toString().trim()
        val confirm = etConfirmPassword.text.toString().trim()
        if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(confirm)) {
            btnRegister.isEnabled = true
            btnRegister.setTextColor(mContext.resources.getColor(
                    ResourceUtils.getColorId(mContext, "a1_orange")))
        } else {
            btnRegister.isEnabled = false
            btnRegister.setTextColor(mContext.resources.getColor(
                    ResourceUtils.getColorId(mContext, "a1_gray")))
        }
    }

    override fun dismiss() {
        // The keyboard is hidden only when one of the fields holds focus, and this happens before
        // super.dismiss while the views are still attached.
        if (etRegisterAccount.hasFocus() || etRegisterPassword.hasFocus() || etConfirmPassword.hasFocus()) {
            val imm = mContext.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etRegisterAccount.windowToken, 0)
            imm.hideSoftInputFromWindow(etRegisterPassword.windowToken, 0)
            imm.hideSoftInputFromWindow(etConfirmPassword.windowToken, 0)
            etRegisterAccount.clearFocus()
            etRegisterPassword.clearFocus()
            etConfirmPassword.clearFocus()
        }
        super.dismiss()
    }

    fun init(view: View) {
        etRegisterAccount = view.findViewById<EditText>(ResourceUtils.getResourceId(mContext, "etRegisterAccount"))!!
        etRegisterPassword = view.findViewById<EditText>(ResourceUtils.getResourceId(mContext, "etRegisterPassword"))!!
        //隐藏密码
        etRegisterPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        etRegisterPassword.typeface = Typeface.DEFAULT
        etConfirmPassword = view.findViewById<EditText>(ResourceUtils.getResourceId(mContext, "etConfirmPassword"))!!
        etConfirmPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        etConfirmPassword.typeface = Typeface.DEFAULT
        ivAgree = view.findViewById<ImageView>(ResourceUtils.getResourceId(mContext, "ivAgree"))!!
        tvService = view.findViewById<TextView>(ResourceUtils.getResourceId(mContext, "tvService"))!!
        tvPrivacy = view.findViewById<TextView>(ResourceUtils.getResourceId(mContext, "tvPrivacy"))!!
        btnRegister = view.findViewById<Button>(ResourceUtils.getResourceId(mContext, "btnRegister"))!!
        ivRecord = view.findViewById<ImageView>(ResourceUtils.getResourceId(mContext, "ivRecord"))!!
        tvRecordInfo = view.findViewById<TextView>(ResourceUtils.getResourceId(mContext, "tvRecordInfo"))!!


        ivAgree.isSelected = true
        // Starts disabled and gray because all fields start empty; afterTextChanged enables it
        // once every trimmed field has text.
        btnRegister.isEnabled = false
        btnRegister.setTextColor(mContext.resources.getColor(
                ResourceUtils.getColorId(mContext, "a1_gray")))

        //添加输入框监听事件
        etRegisterAccount.addTextChangedListener(this)
        // Because one object handles every view, onClick tells the sources apart by comparing view
        // ids.
        etRegisterPassword.addTextChangedListener(this)
        etConfirmPassword.addTextChangedListener(this)
        ivAgree.setOnClickListener(this)
        tvService.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
        btnRegister.setOnClickListener(this)
        //record
        ivRecord.setOnClickListener(this)
        tvRecordInfo.setOnClickListener(this)
    }

    /**
     * Checks run in this order: agreement, then empty fields, then matching passwords. Only when
     * all pass does the presenter get the trimmed values.
     */
    private fun register(activity: Activity) {
        if (!mIsAgree) {
            ToastUtil.toastByResName(activity, "a1_dialog_agreement_text")
            return
        }

        val account = etRegisterAccount.text.toString().trim()
        val password = etRegisterPassword.text.toString().trim()
        val confirm = etConfirmPassword.text.toString().trim()
        // Returns with no toast; the button cannot normally reach this while afterTextChanged
        // keeps it disabled for empty fields.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(
                        password) || StringUtils.isEmpty(confirm)) {
            return
        }
        if (!StringUtils.isEqual(password, confirm)) { //前后输入的两次密码不同
            // Moves focus to the confirm field so the user can retype it.
            etConfirmPassword.requestFocus()
            ToastUtil.toastByResName(activity, "a1_sdk_error_cpasswd")
            return
        }

        (presenter as GM99LoginPresenter).register(activity, account, password)
    }

    override fun onClick(v: View) {
        // Every click is reported to RiverDataMonitor before it is dispatched.
        RiverDataMonitor.getInstance().trackViewClick(this,v)
        val id = v.id
        if (id == ivAgree.id) {
            mIsAgree = !mIsAgree
            ivAgree.isSelected = mIsAgree
        } else if (id == tvService.id) {
            // mContext is cast to Activity here and in the register branch, so the dialog must be
            // built with an Activity context or these clicks throw ClassCastException.
            presenter.showService(mContext as Activity)
        } else if (id == tvPrivacy.id) {
            presenter.showPrivacy(mContext as Activity)
        } else if (id == btnRegister.id) {
            register(mContext as Activity)
        } else if (id == ivRecord.id || id == tvRecordInfo.id) {
            // The icon and its label both flip the same flag.
            mIsRecord = !mIsRecord
            ivRecord.isSelected = mIsRecord
            //通知
            iAction?.let {
                val bundle = Bundle()
                bundle.putBoolean("isRecord", mIsRecord)
                // Sends result code 0 with the new state under the "isRecord" key; nothing is sent
                // when iAction is null.
                iAction.onFinished(0, bundle)
            }
        }
    }

    /**
     * Syncs the record icon with the caller's value each time before showing.
     */
    fun show(isRecord: Boolean) {
        mIsRecord = isRecord
        ivRecord.isSelected = mIsRecord
        super.show()
    }
}
