/*
 * Shows the SDK update prompt: when the task holds an Activity, UpdateDialogUtils gets the upgrade
 * URL and three localized texts looked up by resource name, and with any other context nothing is
 * shown.
 */
package com.lanrato.riversdk.gm99.init

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.util.UpdateDialogUtils
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.gm99.constant.GM99URLConstant

/**
 * SDK更新提示任务
 *
 */
class SDKUpdateTask(context: Context, gm99SdkApi: GM99SDKApi) :
    BaseInitTask("SDKUpdateTask", context, gm99SdkApi) {

    companion object {
        private const val TAG = "SDKUpdateTask"
    }

    override fun execute() {
        (context as? Activity)?.let {
            // All three texts are read from the Activity's resources through ResourceUtils.
            UpdateDialogUtils.showUpdateDialog(
                it,
                GM99URLConstant.appUpgradeUrl,
                ResourceUtils.getString(it, "a1_sdk_update_dialog_text"),
                ResourceUtils.getString(it, "a1_sdk_update_message"),
                ResourceUtils.getString(it, "a1_sdk_update_btn_text")
            )
        }
    }
}
