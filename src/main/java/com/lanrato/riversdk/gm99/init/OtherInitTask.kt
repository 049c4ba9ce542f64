/*
 * Runs the remaining setup at background thread priority: purchase records and the history check,
 * audit state, the error-dialog flag, chunk handling, remote config, pending web operation
 * reports, the job service, TCA triggers and social sharing. Managers receive the application
 * context, and the Activity is used only for Firebase remote config.
 */
package com.lanrato.riversdk.gm99.init

import android.app.Activity
import android.content.Context
import android.os.Process
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.remoteconfig.ConfigKey
import com.lanrato.riversdk.core.jobservice.JobServiceManager
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.net.chunks.ChunkManager
import com.lanrato.riversdk.core.util.ErrorDialogUtils
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.gm99.audit.SDKAuditManager
import com.lanrato.riversdk.gm99.share.GM99SocialShareManager
import com.lanrato.riversdk.gm99.tca.GM99TCACoreManager
import com.lanrato.riversdk.purchaserecord.PurchaseRecordManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * 其他待执行的初始化任务
 *
 */
class OtherInitTask(context: Context, gm99SdkApi: GM99SDKApi) :
    BaseInitTask("OtherInitTask", context, gm99SdkApi) {

    companion object {
        private const val TAG = "OtherInitTask"
    }

    init {
        // 设置为后台线程优先级
        threadPriority = Process.THREAD_PRIORITY_BACKGROUND
    }

    override fun execute() {
        val applicationContext = context.applicationContext

        PurchaseRecordManager.getInstance().init(applicationContext)
        SDKAuditManager.getZAState(applicationContext)

        // The purchase history check runs after PurchaseRecordManager has been initialized with
        // the same application context.
        gm99SdkApi.purchaseBusiness.checkPurchaseHistory(applicationContext)

        // 设置是否隐藏SDK错误弹窗
        ErrorDialogUtils.setHideErrorDialog(SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.HideErrorDialog", false))

        ChunkManager.init(applicationContext)

        (context as? Activity)?.let {
            // Remote config is requested only when the task was built with an Activity; any other
            // context skips this block without notice, and the rest of execute still runs.
            FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(
                it,
                object : FirebaseWrapper.RemoteConfigCallback {
                    override fun onComplete(value: FirebaseRemoteConfig) {
                        // The abKey value is read under the name that ConfigKey.getKey returns for
                        // this context, and the prediction events under the fixed
                        // "predictionEvents" name; both are then stored, the prediction events
                        // first.
                        val abKey = value.getString(ConfigKey.getKey(applicationContext))
                        val predictEvents = value.getString("predictionEvents")
                        ConfigKey.getInstance().setPredictionEvents(
                            applicationContext,
                            predictEvents
                        )
                        ConfigKey.getInstance().setKey(applicationContext, abKey)
                    }
                })
        }
        WebOperationTrackManager.getInstance().reportExistedOperations()


        JobServiceManager.getInstance().init(applicationContext)

        GM99TCACoreManager.updateTriggers(
            applicationContext,
            1,
            null,
            null
        )
        GM99SocialShareManager.initSocial()
    }
}
