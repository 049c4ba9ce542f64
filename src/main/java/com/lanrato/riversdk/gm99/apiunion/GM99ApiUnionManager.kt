/*
 * Merges request parameters from the GM99 business services and sends them in two combined server
 * calls, one at SDK init and one when a role enters a server. The init block registers the four
 * services the first time the object is accessed, so they are present before either request
 * collects parameters. Each request walks allServices and keeps only what BaseApiService instances
 * return.
 */
package com.lanrato.riversdk.gm99.apiunion

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.gm99.floatview.FloatViewBusinessService
import com.lanrato.riversdk.gm99.log.LogBusinessService
import com.lanrato.riversdk.gm99.popup.PopupBusinessService
import com.lanrato.riversdk.gm99.score.ScoreBusinessService
import com.lanrato.riversdk.service.BaseApiService
import com.lanrato.riversdk.service.BaseService
import org.json.JSONException

internal object GM99ApiUnionManager : BaseService() {

    private const val TAG = "GM99ApiUnionManager"

    init {
        addService(FloatViewBusinessService())
        addService(PopupBusinessService())
        addService(ScoreBusinessService())
        addService(LogBusinessService())
    }

    override fun getTag(): String = TAG

    override fun requestInitApi(context: Context?) {
        //由SDK来决定哪些参数需要给客户端，哪些不需要。
        var params = Bundle(64)
        allServices.forEach { service ->
            if (service is BaseApiService) {
                // A null return adds nothing; putAll overwrites existing keys, so if two services
                // supply the same key, the one visited later wins.
                service.getInitApiParams()?.also { params.putAll(it) }
            }
        }
        // Passes 1 with no role for init, whereas requestEnterServerApi passes 2 with the caller's
        // role.
        requestServer(
            context,
            1,
            null,
            GM99URLConstant.apiUnionInitUrl,
            params
        )
    }

    @Throws(JSONException::class)
    override fun requestEnterServerApi(context: Context?, roleInfo: RoleData?) {
        //由SDK来决定哪些参数需要给客户端，哪些不需要。
        var params = Bundle(64)
        allServices.forEach { service ->
            if (service is BaseApiService) {
                service.getEnterServerApiParams()?.also { params.putAll(it) }
            }
        }
        requestServer(
            context,
            2,
            roleInfo,
            GM99URLConstant.apiUnionEnterServerUrl,
            params
        )
    }
}
