/*
 * Reads the "appScore" object from server data and hands it to GameReviewManager as its SDK review
 * configuration, then registers a listener that opens a session web page when asked. isActivated
 * parses and caches the object, and run reuses that cache, parsing again only if the cache is
 * still null, so calling isActivated first avoids a second parse.
 */
package com.lanrato.riversdk.gm99.score

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils
import com.lanrato.riversdk.service.BaseApiService
import org.json.JSONObject

class ScoreBusinessService : BaseApiService<RoleData>() {

    companion object{
        private const val TAG = "ScoreBusinessService"
    }

    private var scoreInfo: JSONObject? = null

    override fun getPosition(): Int {
        return 2
    }

    override fun getName(): String {
        return TAG
    }

    override fun getEnterServerApiParams(): Bundle {
        return GameReviewManager.getInstance().sdkReviewConfigParams
    }

    override fun isActivated(data: JSONObject?): Boolean {
        if(data == null){
            return false
        }
        scoreInfo = getScoreInfo(data)
        // Null data or a failed parse leaves the service inactive.
        return scoreInfo != null
    }

    override fun run(context: Context, data: JSONObject?, roleData: RoleData?) {
        if (scoreInfo == null) {
            scoreInfo = getScoreInfo(data)
        }
        GameReviewManager.getInstance().setSDKReviewConfig(context, scoreInfo)
        GameReviewManager.getInstance().setReviewDialogListener(object :
            GameReviewManager.ReviewDialogListener {
            override fun openBrowserWithSession(activity: Activity, url: String?) {
                // The URL and the role id go to the CUSTOM web page type; the role id is null when
                // roleData is null.
                val bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("roleId",  roleData?.roleId)
                GM99WebViewUtils.openBrowserWithSession(
                    activity,
                    WebViewUtil.WebType.CUSTOM, bundle
                )
            }
        })
    }

    /**
     * Any exception from parseJSON is logged and turned into a null result instead of being
     * thrown.
     */
    private fun getScoreInfo(data: JSONObject?): JSONObject? {
        var valObject: JSONObject? = null
        try {
            valObject = parseJSON("appScore", data)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parse jsonData error!!")
        }
        return valObject
    }

}
