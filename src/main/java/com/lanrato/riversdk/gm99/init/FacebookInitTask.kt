/*
 * Delegates Facebook setup entirely to GM99SDKApi.facebookInit, with the default priority 2 and
 * off the UI thread.
 */
package com.lanrato.riversdk.gm99.init

import android.content.Context
import com.lanrato.riversdk.gm99.GM99SDKApi

class FacebookInitTask(context: Context, gm99SdkApi: GM99SDKApi) :BaseInitTask("FacebookInitTask", context, gm99SdkApi) {
    companion object {
        private const val TAG = "FacebookInitTask"
    }

    override fun execute() {
        gm99SdkApi.facebookInit(context)

    }

}
