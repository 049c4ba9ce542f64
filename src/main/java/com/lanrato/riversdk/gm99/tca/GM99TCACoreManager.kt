/*
 * Configures the TCA core for this game. At construction it registers four actions under their
 * string names, and it supplies the server requests and URL interceptor that the base
 * TcaCoreManager uses. requestServerUpdateTriggers picks the stage's endpoint and hands it, with
 * params from getRequestParams, to the inherited requestServer.
 */
package com.lanrato.riversdk.gm99.tca

import android.content.Context
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.tca.actions.AppScoreAction
import com.lanrato.riversdk.gm99.tca.actions.FloatViewAction
import com.lanrato.riversdk.gm99.tca.actions.PopupAction
import com.lanrato.riversdk.tcacore.TcaCoreManager
import com.lanrato.riversdk.tcainterceptor.TcaInterceptor
import com.lanrato.riversdk.tcainterceptor.TcaUrlInterceptor
import com.lanrato.riversdk.uploadlog.UploadLogAction

object GM99TCACoreManager : TcaCoreManager() {

    private const val TAG = "GM99TCACoreManager"

    /**
     * Built lazily on first use, then shared by every trigger; the trigger argument is ignored.
     */
    private var interceptor: TcaInterceptor? = null

    init {
        addAction("refreshRiverSdk", FloatViewAction("refreshRiverSdk"))
        addAction("sdkPopup", PopupAction("sdkPopup"))
        addAction("appScore", AppScoreAction("appScore"))
        addAction("uploadLog", UploadLogAction("uploadLog"))
    }


    override fun getTag(): String {
        return TAG
    }

    /**
     * 调用接口获取指定拦截器返回后的触发器列表
     * @param stage 网络请求来源阶段（1: 初始化，2: 进入游戏服）
     * @param extra 保留字段
     * */
    override fun <T> requestServerUpdateTriggers(context: Context, stage: Int, data: T, extra: Map<String, String>) {
        // Stages other than 1 and 2 do nothing; in stage 2, data that is not a RoleData becomes
        // null.
        when (stage) {
            1 -> requestServerForInitStage(context, extra);

            2 -> requestServerForEnterServerStage(context, data as? RoleData, extra)
        }
    }

    override fun getInterceptor(trigger: Trigger): TcaInterceptor? {
        if (interceptor == null) {
            interceptor = TcaUrlInterceptor(GM99URLConstant.TCAInterceptedUrl)
        }
        return interceptor
    }

    /**
     * 请求服务器对应游戏服阶段性的触发器列表
     * @param ext 保留字段
     */
    private fun requestServerForEnterServerStage(context: Context, data: RoleData?, ext: Map<String, String>) {
        requestServer(context, 2, data, GM99URLConstant.apiUnionEnterServerUrl, getRequestParams(2, ext))
    }

    /**
     * 请求服务器sdk启动阶段对应的触发器列表
     * @param ext 保留字段
     */
    private fun requestServerForInitStage(context: Context, ext: Map<String, String>) {
        // The init stage sends no role data.
        requestServer(context, 1, null, GM99URLConstant.apiUnionInitUrl, getRequestParams(1, ext))
    }
}
