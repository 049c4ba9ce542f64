package com.lanrato.riversdk.gm99.init

import android.content.Context
import com.lanrato.riversdk.core.firebase.FirebaseHelper
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.adplugin.AdPlugin

class FirebaseIdTask (context: Context, gm99SdkApi: GM99SDKApi):BaseInitTask("FirebaseIdTask", context, gm99SdkApi){
    companion object {
        private const val TAG = "FirebaseIdTask"
    }

    /**
     * Nothing runs until FirebaseHelper reports ready. The Firebase token then goes to the ad
     * platforms (uninstall tracking).
     */
    override fun execute() {
        FirebaseHelper.runWhenReady(context, Runnable {
            AdPlugin.getInstance().fetchFirebaseToken(context)
        })
    }
}
