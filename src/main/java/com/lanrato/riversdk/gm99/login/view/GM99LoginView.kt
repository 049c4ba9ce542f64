/*
 * Builds the account and password login screen as a view that inflates its layout by resource name
 * and registers itself as the click and text listener of its inputs and icons. User actions are
 * forwarded to GM99LoginPresenterImpl, which handles logins, dialogs, closing and the stored
 * account history. The view itself only keeps UI state: the remember-password flag, the history
 * popup and a logo tap counter. Construction reads an optional Bundle, restores the last saved
 * credentials when remembering is on, then asks the presenter to show the privacy and ban dialogs.
 * Lifecycle calls are forwarded to the presenter, and onStop also saves the remember flag and
 * detaches the text watchers that onRestart attaches again.
 */
package com.lanrato.riversdk.gm99.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.OnFinishedListener
import com.lanrato.riversdk.core.login.model.AccountBanInfo
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.gm99.login.adapter.AccountListAdapter
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenter
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenterImpl

import org.json.JSONObject

class GM99LoginView(activity: Activity, bundle: Bundle?) : IView(activity),
    AdapterView.OnItemClickListener {

    companion object {
        private const val TAG = "GM99LoginView"
    }

    /**
     * Used by callers with no extras, so it behaves like a null Bundle: the close icon stays
     * visible and no ban dialog is shown.
     */
    constructor(activity: Activity) : this(activity, null)

    /**
     * Set true in onCreate and onResume and false in onPause. The cutout insets listener only
     * changes margins while it is true.
     */
    private var foreground = false

    private var llInputContainer: LinearLayout? = null
    internal lateinit var etAccount: EditText
    internal lateinit var etPassword: EditText
    internal lateinit var ivAccountList: ImageView
    private lateinit var btnLogin: Button
    private lateinit var btnOpenRegister: Button
    private lateinit var ivClose: ImageView
    private lateinit var ivQuestion: ImageView
    private lateinit var ivRecord: ImageView
    private lateinit var tvRecordInfo: TextView
    private lateinit var ivFB: ImageView
    private lateinit var ivGoogle: ImageView
    private lateinit var ivDirect: ImageView
    private lateinit var ivLogo: ImageView

    /**
     * Created on the first tap of ivAccountList and reused after that. Later changes to the
     * history do not rebuild it.
     */
    private var accountListPopup: PopupWindow? = null
    /**
     * Loaded once in initLocalData. With fewer than two entries the history toggle is hidden.
     */
    private var mAccountList: List<UserInfo>? = null
    /**
     * Counts logo taps. The sixth tap calls presenter.handleOnClickLogo and resets the count, so
     * 13 taps fire it twice and leave a count of 1.
     */
    private var clickLogoTime = 0
    /**
     * Remember-password flag, mirrored by the selected state of ivRecord. It is read from the
     * presenter in init and written back in onStop.
     */
    private var isRecord = true
    /**
     * Toggled by showAccountList and cleared when an item is picked. It decides whether the next
     * toggle tap shows or dismisses the popup.
     */
    private var isAccountListShown = false

    /**
     * Read from the "IS_CLOSE" extra. When true the close icon is made INVISIBLE, which hides it
     * but keeps its space in the layout.
     */
    private var mIsClose = false

    internal val presenter: GM99LoginPresenterImpl = GM99LoginPresenterImpl()

    /**
     * 账号封禁信息
     */
    private var accountBanInfo: String = ""

    /**
     * Extras are read before inflation. Views are bound with non-null assertions, so a layout
     * missing any of these ids throws during construction.
     */
    init {
        if (bundle != null) {
            mIsClose = bundle.getBoolean("IS_CLOSE", false)
            accountBanInfo = bundle.getString("ACCOUNT_BAN_INFO", "")
        }

        // Inflates into this view as the parent, so the findViewById calls below search the
        // inflated children.
        FrameLayout.inflate(
            mActivity,
            ResourceUtils.getLayoutId(mActivity, "a1_sdk_activity_login"),
            this
        )

        llInputContainer = findViewById(ResourceUtils.getResourceId(mActivity, "llInputContainer"))
        etAccount = findViewById<EditText>(ResourceUtils.getResourceId(mActivity, "etAccount"))!!
        etPassword = findViewById<EditText>(ResourceUtils.getResourceId(mActivity, "etPassword"))!!
        // Class text plus the password variation masks the input. The typeface is reset because
        // the password variation otherwise switches the field to a monospace font.
        etPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        etPassword.typeface = Typeface.DEFAULT
        btnLogin = findViewById<Button>(ResourceUtils.getResourceId(mActivity, "btnLogin"))!!
        btnOpenRegister = findViewById<Button>(ResourceUtils.getResourceId(mActivity, "btnOpenRegister"))!!
        ivClose = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivClose"))!!
        ivAccountList = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivAccountList"))!!
        ivQuestion = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivQuestion"))!!
        ivFB = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivFB"))!!
        ivGoogle = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivGoogle"))!!
        ivDirect = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivDirect"))!!
        ivLogo = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "iv_sdk_logo"))!!
        ivRecord = findViewById<ImageView>(ResourceUtils.getResourceId(mActivity, "ivRecord"))!!
        tvRecordInfo = findViewById<TextView>(ResourceUtils.getResourceId(mActivity, "tvRecordInfo"))!!

        // afterTextChanged runs on every edit of either field and re-evaluates the login button.
        etAccount.addTextChangedListener(this)
        etPassword.addTextChangedListener(this)
        btnLogin.setOnClickListener(this)
        btnOpenRegister.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ivAccountList.setOnClickListener(this)
        ivQuestion.setOnClickListener(this)
        ivFB.setOnClickListener(this)
        ivGoogle.setOnClickListener(this)
        ivDirect.setOnClickListener(this)
        ivLogo.setOnClickListener(this)
        ivRecord.setOnClickListener(this)
        tvRecordInfo.setOnClickListener(this)
        // The presenter's return value is passed back as the long click's consumed flag.
        ivLogo.setOnLongClickListener { presenter.handleOnLongClickLogo(mActivity) }

        if (mIsClose) {
            ivClose.visibility = View.INVISIBLE
        }

        // Saved credentials are restored only when remembering is on and both the username and
        // password are non-empty. Otherwise the fields stay blank.
        isRecord = presenter.getPreRecordPwdState(mActivity)
        ivRecord.isSelected = isRecord
        var isLoginClickable = false
        if (isRecord) {
            var account = presenter.getLastLoginUser(mActivity)
            if (StringUtils.isNotEmpty(account.username) && StringUtils.isNotEmpty(account.pwd)) {
                isLoginClickable = true
                etAccount.setText(account.username)
                etPassword.setText(account.pwd)
            }
        }
        // This call is needed for the blank case, where no setText ran and the watcher never
        // fired. When credentials were filled, the watcher has already enabled the button and this
        // call agrees with it.
        updateLoginBtnState(isLoginClickable)

        adjustBounds()

        //预先加载本地数据(历史登陆账户)
        initLocalData()

        //显示隐私协议弹窗
        presenter.showPrivacyDialogIfNeed(mActivity)
        //显示账号封禁弹窗
        showAccountBanDialogIfNeed(mActivity, accountBanInfo)
    }

    /**
     * 调整刘海屏边距
     */
    private fun adjustBounds() {
        // Display cutout insets are only available from API 28, so older devices keep their layout
        // margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOnApplyWindowInsetsListener { _, windowInsets ->
                windowInsets.displayCutout?.apply {
                    // In portrait the close icon is pushed below the notch by the safe top inset.
                    // In landscape the input column is moved in by the safe right inset.
                    if (foreground) {
                        if (DisPlayUtil.isScreenPortrait(mActivity)) {
                            val layoutParams =
                                (ivClose.layoutParams as LinearLayout.LayoutParams).apply {
                                    topMargin = safeInsetTop
                                }
                            ivClose.layoutParams = layoutParams
                        } else {
                            val layoutParams =
                                (llInputContainer?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                                    rightMargin = safeInsetRight
                                }
                            llInputContainer?.layoutParams = layoutParams
                        }
                    }
                }
                // Returns the insets with the system window part consumed.
                windowInsets.consumeSystemWindowInsets()
            }
        }
    }

    //预先加载本地数据(历史登陆账户)
    private fun initLocalData() {
        //历史登陆账户
        mAccountList = presenter.getLoginAccountHistoryList(activity)
        // A null list counts as zero. With zero or one saved account there is nothing to switch
        // to, so the dropdown toggle is hidden.
        if ((mAccountList?.size ?: 0) < 2) {
            ivAccountList.visibility = View.GONE
        }
    }

    /**
     * 历史记录弹窗
     */
    private fun initPopWindow(): PopupWindow? {
        // With a null history nothing is built and the existing field, possibly null, is returned.
        // showAccountList then does nothing.
        mAccountList?.let { list ->
            val windowWidth = (etAccount.parent as View).width
            accountListPopup = PopupWindow(etAccount, windowWidth, 300, true)
            val view = LayoutInflater.from(mActivity).inflate(
                ResourceUtils.getLayoutId(
                    mActivity,
                    "a1_sdk_pop_account_list"
                ), null
            )
            val listView = view.findViewById<ListView>(
                ResourceUtils.getResourceId(
                    mActivity,
                    "lvAccountList"
                )
            )!!
            // delete() removes the username at that position from the presenter's stored history.
            // empty() clears both fields, hides the toggle, forgets the last user and closes the
            // popup.
            listView.adapter = AccountListAdapter(mActivity, list as MutableList<UserInfo>, object : AccountListAdapter.OnDeleteCallback {
                override fun delete(position: Int) {
                    presenter.deleteLoginAccountHistory(mActivity, list[position].username)
                }

                override fun empty() {
                    etAccount.setText("")
                    etPassword.setText("")
                    ivAccountList.visibility = View.GONE
                    presenter.removeLastLoginUser(mActivity)
                    accountListPopup?.dismiss()
                }
            })
            // Choosing a row is handled by onItemClick in this class.
            listView.onItemClickListener = this
            accountListPopup?.contentView = view
            accountListPopup?.isTouchable = true
            // A background drawable is set so the popup can be dismissed by touching outside it.
            accountListPopup?.setBackgroundDrawable(BitmapDrawable())
        }
        return accountListPopup
    }

    /**
     * 账号封禁信息弹框
     */
    private fun showAccountBanDialogIfNeed(activity: Activity, accountBanInfo: String) {
        // Empty ban info means no dialog is shown.
        if (TextUtils.isEmpty(accountBanInfo)) {
            return
        }

        // The value must be a JSON object string, and malformed text throws JSONException out of
        // the constructor. optString returns "" for missing keys, so {"BAN_REASON":"x"} gives an
        // empty start date and an empty account.
        val jsonObject = JSONObject(accountBanInfo)
        val banReason = jsonObject.optString("BAN_REASON")
        val banStartDate =
            jsonObject.optString("BAN_START_DATE")
        val loginAccount =
            jsonObject.optString("LOGIN_ACCOUNT")
        presenter.showAccountBanDialogIfNeed(
            activity,
            AccountBanInfo(banStartDate, banReason, loginAccount)
        )
    }

    /**
     * 显示账号列表
     */
    private fun showAccountList() {
        if (accountListPopup == null) {
            accountListPopup = initPopWindow()
        }
        accountListPopup?.let {
            if (!isAccountListShown) {
                // Drops the popup below the view with id "ivAccount", offset 30 px downward.
                it.showAsDropDown(findViewById(ResourceUtils.getResourceId(mActivity, "ivAccount")), 0, 30)
            } else {
                it.dismiss()
            }
            // The flag flips only when a popup exists, so a null history leaves it false.
            isAccountListShown = !isAccountListShown
        }
    }

    /**
     * 更新登录按钮状态
     */
    private fun updateLoginBtnState(isLoginClickable: Boolean) {
        // A disabled button is drawn at 30% opacity.
        if (isLoginClickable) { // 登陆可点击
            btnLogin.isEnabled = true
            btnLogin.alpha = 1.0f
        } else { // 登陆不可点击
            btnLogin.isEnabled = false
            btnLogin.alpha = 0.3f
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Both values are trimmed, so whitespace-only input counts as empty. For example, a
        // password of "  " keeps login disabled.
        val userName = etAccount.text.toString().trim()
        val password = etPassword.text.toString().trim()
        if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)) {
            updateLoginBtnState(true)
        } else {
            updateLoginBtnState(false)
        }
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        presenter.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Back does the same as the close icon.
     */
    override fun onBackPressed() {
        presenter.close(activity)
    }

    override fun onClick(v: View?) {
        // Every click is reported to the monitor before dispatch, including clicks that match no
        // branch.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == btnLogin) {
            LogHelper.i(TAG, "NORMAL LOGIN")
            val userName = etAccount.text.toString().trim()
            val password = etPassword.text.toString().trim()
            // Sends the same trimmed values that the button check used. The capacity of 4 is only
            // a sizing hint.
            val bundle = Bundle(4).apply {
                putString(GM99LoginPresenter.USER_NAME, userName)
                putString(GM99LoginPresenter.PASSWORD, password)
            }
            presenter.login(activity, UserType.NORMAL_TYPE, bundle)
        } else if (v == btnOpenRegister) {
            LogHelper.i(TAG, "REGISTER")
            // The dialog receives the current remember flag. Tag 0 returns an updated flag and
            // syncs the icon, tag 1 closes the login screen, and other tags are ignored.
            presenter.showRegisterDialog(activity, isRecord, OnFinishedListener { tag, data ->
                when (tag) {
                    0 -> {
                        isRecord = data.getBoolean("isRecord", true)
                        ivRecord.isSelected = isRecord
                    }
                    1 -> {
                        presenter.close(mActivity)
                    }
                }
            })
        } else if (v == ivFB) {
            LogHelper.i(TAG, "FACEBOOK LOGIN")
            // Facebook and anonymous logins pass no Bundle, since no typed credentials are
            // involved.
            presenter.login(activity, UserType.FACEBOOK_TYPE, null)
        } else if (v == ivGoogle) {
            LogHelper.i(TAG, "GOOGLE LOGIN")
        } else if (v == ivDirect) {
            LogHelper.i(TAG, "ANYNOMOUS LOGIN")
            presenter.login(activity, UserType.ANYNOMOUS_TYPE, null)
        } else if (v == ivClose) {
            LogHelper.i(TAG, "close activity[${activity}]")
            presenter.close(activity)
        } else if (v == ivAccountList) {
            showAccountList()
        } else if (v == ivQuestion) {
            LogHelper.i(TAG, "FORGET PASSWORD")
            presenter.showFindPwdDialog(activity)
        } else if (v == ivRecord || v == tvRecordInfo) {
            LogHelper.i(TAG, "REMEMBER ACCOUNT PASSWORD")
            isRecord = !isRecord
            ivRecord.isSelected = isRecord
        } else if (v == ivLogo) {
            LogHelper.i(TAG, "LOGO")
            clickLogoTime++
            if (clickLogoTime == 6) {
                presenter.handleOnClickLogo(activity)
                clickLogoTime = 0
            }
        }
    }

    /**
     * Marks the view as foreground so cutout insets are applied.
     */
    override fun onCreate(activity: Activity) {
        foreground = true
        presenter.onCreate(activity)
    }

    override fun onDestroy(activity: Activity) {
        foreground = true
        presenter.onDestroy(activity)
    }

    /**
     * Fills both fields from the chosen history entry. The text watcher then enables login if both
     * values are non-empty.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mAccountList?.let { list ->
            accountListPopup?.dismiss()
            isAccountListShown = false
            etAccount.setText(list[position].username)
            etPassword.setText(list[position].pwd)
        }
    }

    override fun onPause(activity: Activity) {
        foreground = false
        presenter.onPause(activity)
    }

    /**
     * Attaches the watchers again after onStop removed them, so each field keeps exactly one
     * registration.
     */
    override fun onRestart(activity: Activity) {
        presenter.onRestart(activity)
        etAccount.addTextChangedListener(this)
        etPassword.addTextChangedListener(this)
    }

    override fun onResume(activity: Activity) {
        foreground = true
        presenter.onResume(activity)
    }

    override fun onStart(activity: Activity) {
        presenter.onStart(activity)
    }

    /**
     * Saves the flag. When remembering is off, both the last user and the whole account history
     * are erased, even if no login happened.
     */
    override fun onStop(activity: Activity) {
        presenter.onStop(activity)
        presenter.setPreRecordPwdState(activity, isRecord)
        if (!isRecord) {
            presenter.removeLastLoginUser(activity)
            presenter.deleteAllLoginAccountHistory(activity)
        }
        // Removed here and added back in onRestart, so watchers do not stack across stop and
        // restart cycles.
        etAccount.removeTextChangedListener(this)
        etPassword.removeTextChangedListener(this)
    }
}
