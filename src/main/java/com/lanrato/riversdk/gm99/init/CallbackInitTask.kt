/*
 * Reports the end of SDK initialization: it records the init event with RiverDataMonitor, then
 * hands the context, the SDK data bundle and the registered INIT callback to
 * GM99SDKApi.handleInit.
 */
package com.lanrato.riversdk.gm99.init

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.gm99.GM99SDKApi

/**
 * RiverSdk 初始化相关的回调
 *
 */
class CallbackInitTask(context: Context, gm99SdkApi: GM99SDKApi) :
    BaseInitTask("CallbackTask", context, gm99SdkApi, 4, true) {

    companion object {
        const val TAG = "CallbackTask"
    }


    init {
        /**
         * 回调任务 runOnUiThread为true,强制运行在主线程
         */
        threadPriority = Process.THREAD_PRIORITY_DEFAULT
    }

    /**
     * The cast requires an INIT callback of type SDKCallback to be registered before this runs; a
     * null or any other type throws here.
     */
    override fun execute() {


        RiverDataMonitor.getInstance().trackSDKInit()

        // 初始化回调 sdk 的初始化结果
        gm99SdkApi.handleInit(
            context,
            SDKInformation.getInstance().dataBundle,
            SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.INIT) as SDKCallback
        )
    }
}
