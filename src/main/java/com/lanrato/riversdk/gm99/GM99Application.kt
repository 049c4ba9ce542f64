/*
 * Runs the GM99 startup sequence when the host application is created: the LogInitializer base
 * setup first, then logging under the GM99 tag, then HostInitTask for the host environment, and
 * finally RiverDataMonitor wired to a TrackEventHandlerProxy.
 */
package com.lanrato.riversdk.gm99

import android.content.Context
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.gm99.constant.GM99SDKConstant
import com.lanrato.riversdk.gm99.init.HostInitTask
import com.lanrato.riversdk.gm99.monitor.TrackEventHandlerProxy
import com.lanrato.riversdk.init.LogInitializer

class GM99Application : LogInitializer() {

    override fun onCreate(context: Context) {
        super.onCreate(context)
        //init log config
        initDebug(context, GM99SDKConstant.LOG_TAG)
        //init host app environment
        HostInitTask(context).execute()
        //init river data sdk
        RiverDataMonitor.getInstance().init(context, TrackEventHandlerProxy(context))
    }

}
