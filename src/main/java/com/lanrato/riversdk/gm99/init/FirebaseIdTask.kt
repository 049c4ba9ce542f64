package com.lanrato.riversdk.gm99.init

import android.content.Context
import com.lanrato.riversdk.core.firebase.FirebaseHelper
import com.lanrato.riversdk.gm99.GM99SDKApi
import com.lanrato.riversdk.initigniter.InitIgniterManager

class FirebaseIdTask (context: Context, gm99SdkApi: GM99SDKApi):BaseInitTask("FirebaseIdTask", context, gm99SdkApi){
    companion object {
        private const val TAG = "FirebaseIdTask"
    }

    /**
     * Nothing runs until FirebaseHelper reports ready. The work then goes back to the igniter's
     * task manager as a new FirebaseIdTask.
     */
    override fun execute() {
        FirebaseHelper.runWhenReady(context, Runnable {
            val initIgniter= InitIgniterManager.getInstance()
            initIgniter.getTaskManager().addTask(FirebaseIdTask(context, gm99SdkApi)).start()
        })
    }
}
