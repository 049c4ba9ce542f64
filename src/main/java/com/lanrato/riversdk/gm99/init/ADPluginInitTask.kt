/*
 * Starts the advertising side of the SDK: the GM99 API gets the install-info URL, the context and
 * the SDK data map, the ad plugin is then initialized, and finally a conversion callback is
 * registered with the ad platform manager so that conversion data it reports later flows into
 * ConversionManager.
 */
package com.lanrato.riversdk.gm99.init

import android.content.Context
import com.lanrato.riversdk.adplugin.AdPlatformManager
import com.lanrato.riversdk.adplugin.AdPlugin
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.conversion.ConversionManager
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.gm99.constant.GM99URLConstant

class ADPluginInitTask(context: Context, gm99SdkApi: GM99SDKApi):
    BaseInitTask("ADPluginInitTask", context, gm99SdkApi) {

    companion object {
        const val TAG = "ADPluginInitTask"
    }

    override fun execute() {
        gm99SdkApi.initAdSdk(
            GM99URLConstant.installInfoUrl,
            context,
            SDKInformation.getInstance().dataMap
        )

        AdPlugin.getInstance().initialize(context)

        // Registered after AdPlugin.initialize; each successful report is logged, and its map,
        // which may be null, is passed unchanged to ConversionManager.track together with this
        // task's context.
        AdPlatformManager.getInstance().setConversionCallback(object : RequestCallback<MutableMap<String, String>>{
            override fun onSuccess(statusCode: Int, result: MutableMap<String, String>?) {
                LogHelper.i(TAG, "RiverConversionCallback:$result")
                ConversionManager.getInstance().track(context, result)
            }

            override fun onError(statusCode: Int, message: String?) {
            }

            override fun onFailure(statusCode: Int, message: String?) {
            }

        })

    }

}
