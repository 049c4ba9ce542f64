/*
 * Passes each tracking call to the base TrackEventHandler, then offers the same event type, name
 * and value to GM99TCACoreManager.trigger, registering itself as the TriggerCallback. Overloads
 * that lack a type or value send an empty string in its place, and map-based overloads take the
 * value from the map's eventValue entry. When the trigger side calls onLost, a task on
 * TaskExecutor fetches the current activity, folds finish_add_server into add_server, and asks the
 * review manager and then the popup manager to react to that name.
 */
package com.lanrato.riversdk.gm99.monitor

import android.content.Context
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.gm99.popup.GM99PopupManager
import com.lanrato.riversdk.gm99.tca.GM99TCACoreManager
import com.lanrato.riversdk.trigger.TriggerCallback

class TrackEventHandlerProxy constructor(context: Context) :
    TrackEventHandler(context), TriggerCallback {

    private val isTrack: Boolean = true

    override fun onExecute(trigger: Trigger?) {

    }

    override fun onInterrupt(trigger: Trigger?) {

    }

    override fun trackEvent(eventType: String?, eventName: String?, data: Map<String, Any>?) {
        if (isTrack) {
            super.trackEvent(eventType, eventName, data)
        }
        // The value is the eventValue entry turned to text: data of {eventValue=3} gives "3",
        // while a null map, a missing key or a null entry gives an empty string.
        val result = data?.get("eventValue")?.toString() ?: ""
        tca(eventType, eventName, result)
    }

    override fun trackGameEvent(eventType: String?, eventName: String?, eventValue: String?) {
        if (isTrack) {
            super.trackGameEvent(eventType, eventName, eventValue)
        }
        tca(eventType, eventName, eventValue)
    }

    override fun trackEvent(eventName: String?) {
        if (isTrack) {
            super.trackEvent(eventName)
        }
        tca("", eventName, "")
    }

    override fun trackEvent(eventType: String?, eventName: String?) {
        if (isTrack) {
            super.trackEvent(eventType, eventName)
        }
        tca(eventType, eventName, "")
    }

    override fun trackEvent(eventName: String?, data: Map<String, Any>?) {
        if (isTrack) {
            super.trackEvent(eventName, data)
        }
        val result = data?.get("eventValue")?.toString() ?: ""
        tca("", eventName, result)
    }

    private fun tca(eventType: String?, eventName: String?, eventValue: String?) {
        GM99TCACoreManager.trigger(eventType, eventName, eventValue, this)
    }

    override fun onLost(eventType: String, eventName: String, eventValue: String) {

        // The activity is read inside the task, so it is whichever activity is current when the
        // task runs, not when onLost was called.
        TaskExecutor.getInstance().execute {
            val activeActivity = RiverSDKApplicationProxy.getCurrentActivity()
            // "finish_add_server" is handled as "add_server"
            val name: String = if ("finish_add_server" == eventName) {
                "add_server"
            } else {
                eventName
            }
            // The review check and the popup both receive the folded name, so finish_add_server
            // and add_server lead to the same dialogs.
            GameReviewManager.getInstance().checkShowReviewDialog(activeActivity, name, eventValue)
            GM99PopupManager.popupWindowByEvent(activeActivity, name)
        }
    }

}
