/*
 * Acts as an API service that finds the sdkPopup section of a JSON payload and hands it to
 * GM99PopupManager. isActivated parses the section and caches it in popupResult, and run reuses
 * that cache, parsing only when nothing is cached, before storing it as the popup config when the
 * context is an Activity. It sits at position 2, asks to run on the main thread, and supplies the
 * manager's config parameters for the enter-server request.
 */
package com.lanrato.riversdk.gm99.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.service.BaseApiService
import org.json.JSONObject

class PopupBusinessService : BaseApiService<Any>() {
    
    companion object {
        private const val TAG = "PopupBusinessService"
    }
    
    /**
     * Because run parses only when this is null, a section cached by an earlier isActivated call
     * is used even if run receives different JSON.
     */
    private var popupResult: JSONObject? = null

    override fun getPosition(): Int {
        return 2
    }

    override fun getName(): String {
        return TAG
    }

    override fun runOnMainThread(): Boolean {
        return true
    }

    override fun isActivated(jsonData: JSONObject?): Boolean {
        if(jsonData == null) {
            return false
        }
        popupResult = getPopupInfo(jsonData)
        return popupResult != null
    }

    override fun run(context: Context, jsonData: JSONObject?, listener: Any?) {
        if(popupResult == null) {
            popupResult = getPopupInfo(jsonData)
        }
        if (context is Activity) {
            GM99PopupManager.setPopupConfig(context, popupResult)
        }
    }

    override fun getEnterServerApiParams(): Bundle {
        return GM99PopupManager.getPopupConfigParams()
    }

    /**
     * Any exception from parseJSON is logged as a warning and yields null, which makes isActivated
     * return false.
     */
    private fun getPopupInfo(jsonDataObj: JSONObject?): JSONObject? {
        var configObjs: JSONObject? = null
        try {
            configObjs = parseJSON("sdkPopup", jsonDataObj)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parse jsonData error!!")
        }
        return configObjs
    }
}
