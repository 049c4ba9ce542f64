/*
 * Prepares networking: it binds the context to SdkInformation, reads the RiverSDK.SLD and
 * RiverSDK.TLD values, installs a GM99HostManager with them, starts network-state tracking and
 * queues a resource download request.
 */
package com.lanrato.riversdk.gm99.init

import android.content.Context
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.net.NetworkStateManager
import com.lanrato.riversdk.gm99.net.host.GM99HostManager
import com.lanrato.riversdk.net.NetRequestManager
import com.lanrato.riversdk.rsc.ResourceHelper
import com.lanrato.riversdk.task.Task

/**
 * 初始化 Host 等
 *
 */
class HostInitTask(private val context: Context) :Task("HostInitTask") {


    override fun execute() {

        SDKInformation.getInstance().setContext(context)
        // Both values fall back to an empty string when the key is absent, and they are passed to
        // setHostManager as sld first, then tld.
        val tld = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.TLD",  "")
        val sld = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.SLD", "")


        // 初始化 Host
        NetRequestManager.getInstance()
            .setHostManager(GM99HostManager(), sld, tld)

        NetworkStateManager.getInstance().init(context)

        ResourceHelper.getInstance().init(context)
        // ResourceHelper is initialized before its ResourceLoader is queued on NetRequestManager.
        NetRequestManager.getInstance().addRequest(ResourceHelper.ResourceLoader())
    }
}
