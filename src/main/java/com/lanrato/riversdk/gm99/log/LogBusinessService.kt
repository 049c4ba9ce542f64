/*
 * Decides whether SDK log upload applies and then performs it. isActivated parses the "SDK_LOG"
 * section of the config and caches it in logResult. run turns that cached section into upload
 * params and hands them to LogUploader, parsing again only when nothing was cached.
 */
package com.lanrato.riversdk.gm99.log

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.log.LogRequestUtils
import com.lanrato.riversdk.log.LogUploader
import com.lanrato.riversdk.service.BaseApiService

import org.json.JSONObject

/**
 * @Description:  log 上报业务
 */
class LogBusinessService : BaseApiService<Any>() {

    companion object {
        private const val TAG = "LogBusinessService"
    }

    /**
     * Shared between isActivated and run. It stays null when data was null or parsing threw.
     */
    private var logResult: JSONObject? = null

    override fun isActivated(data: JSONObject?): Boolean {
        if (data == null) {
            return false
        }
        logResult = getLogInfo(data)
        if (logResult != null) {
            return true
        }
        return false
    }

    override fun run(context: Context, data: JSONObject?, callbackParam: Any?) {
        if (logResult == null) {
            logResult = getLogInfo(data)
        }
        val logParams = LogRequestUtils.getUploadParams(logResult)
        LogUploader.upload(context, logParams)
    }

    override fun getInitApiParams(): Bundle {
        return LogRequestUtils.getInitUploadParams("")
    }
    /**
     * 解析配置参数
     */
    private fun getLogInfo(data: JSONObject?): JSONObject? {
        // Any exception from parseJSON is logged and turned into null, so isActivated returns
        // false instead of throwing.
        return try {
            parseJSON("SDK_LOG", data)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parse jsonData error!!")
            null
        }
    }

    override fun getName(): String {
        return TAG
    }

    override fun getPosition(): Int {
        return 1
    }

}
