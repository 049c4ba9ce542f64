/*
 * Sets up the SDK's shared state on the UI thread at priority 3: logging, SdkInformation loaded
 * from the named config class, user information with a reset login state, the locale and the
 * cipher helper, and finally it starts NetRequestManager.
 */
package com.lanrato.riversdk.gm99.init

import android.content.Context
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.util.CipherUtils
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.gm99.constant.GM99SDKConstant
import com.lanrato.riversdk.net.NetRequestManager

/**
 * 初始化 SDK 参数任务
 *
 */
class InitSDKParamsTask(context: Context, gm99SdkApi: GM99SDKApi) :
    BaseInitTask("InitSDKParamsTask", context, gm99SdkApi, 3, true) {

    companion object {
        private const val TAG = "InitSDKParamsTask"
    }

    override fun execute() {

        gm99SdkApi.initLogParams(context, GM99SDKConstant.LOG_TAG)
        SDKInformation.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig")

        // 初始化全局用户信息
        UserInformation.getInstance().init(context)
        UserInformation.getInstance().resetLoginState(context)

        gm99SdkApi.initSDKLocale(context)

        // 初始化加密工具类
        CipherUtils.getInstance().init(context)

        // Started only after the SDK, user and cipher state above has been initialized.
        NetRequestManager.getInstance().start()
    }
}
