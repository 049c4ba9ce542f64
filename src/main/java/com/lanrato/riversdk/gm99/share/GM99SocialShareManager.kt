/*
 * Runs Facebook sharing for the game and the optional follow-up reward request. facebookShare
 * wraps the given URL in a ShareContent and shares it through ShareHelper. On success it either
 * returns the post id to the caller or, when a reward is wanted, chains into getShareReward. That
 * method posts role and device data to the SDK execute URL and maps the server's result onto the
 * caller's callback. openFBSocialCenter starts FacebookSocialActivity with role data and request
 * settings in two bundles, and initSocial registers share providers and a view provider with the
 * core ShareManager.
 */
package com.lanrato.riversdk.gm99.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SdkInformation as SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.HttpRequestManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.gm99.constant.GM99URLConstant
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.sharecontent.ShareContent
import com.lanrato.riversdk.sharehelper.ShareHelper
import com.lanrato.riversdk.sharelistener.ShareListener
import com.lanrato.riversdk.shareprovider.FacebookShareProvider
import com.lanrato.riversdk.shareprovider.MessengerShareProvider
import com.lanrato.riversdk.sharesupport.ShareViewProvider
import java.util.EnumMap
import org.json.JSONObject

object GM99SocialShareManager {

	private const val TAG = "GM99SocialShareManager"
	/**
	 * Sent as the "action" value of the reward request.
	 */
	const val FB_SHARE = "fb_share"
	/**
	 * Extra key under which the host for FacebookSocialActivity is placed in the request bundle.
	 */
	private const val APP_SHARE_REQUEST_HOST = "FBSOCIAL_APP_HOST"

	/*
	 * 分享接口
	 */
	fun facebookShare(activity: Activity, roleId: String, roleName: String, roleLevel: String,
	                  serverId: String, contentUrl: String?, needReward: Boolean, callback: RequestCallback<in JSONObject>?) {
		val shareContent = ShareContent()
		shareContent.url = contentUrl
		ShareHelper().forPlatform(PlatformInfo.Platform.FACEBOOK)
				.share(activity, shareContent, object : ShareListener<Bundle> {

					override fun onSuccess(bundle: Bundle) {
						// bundle里是facebook分享返回的数据
						val postId = bundle.getString("postId")
						LogHelper.i(TAG, "requestFBShare onSuccess postId=" + postId)
						// When a reward is requested, the post id is not returned; the caller gets
						// the reward server's answer instead.
						if (needReward) {
							getShareReward(activity, roleId, roleName, roleLevel, serverId, callback)
						} else {
							callback?.let {
								val jsonObject = JSONObject()
								jsonObject.put("postId", postId)
								// 1 is reported as success, matching the code the reward path
								// forwards when the server's "result" is 1.
								it.onSuccess(1, jsonObject)
							}
						}
					}

					override fun onFailure(code: Int, message: String?) {
						LogHelper.w(TAG, "facebookShare onFailed code = $code msg = $message")
						callback?.onError(code, message)
					}

					override fun onCancel() {
						// Cancellation goes through onFailure with code -1, so the caller receives
						// it via onError, not a separate cancel callback.
						onFailure(-1, "user cancel!")
					}

					// Only code and message are forwarded; the extra map is dropped.
					override fun onError(code: Int, message: String?, arg: Map<*, *>?) {
						onFailure(code, message)
					}
				})
	}

	/**
	 * 获取分享奖励
	 */
	fun getShareReward(activity: Activity, roleId: String, roleName: String, roleLevel: String,
	                   serverId: String, callback: RequestCallback<in JSONObject>?) {
		val bundle = Bundle(4)
		val datas = JSONObject()
		datas.put("device", SDKInformation.getInstance().deviceBrandName)
		datas.put("user", UserInformation.getInstance().loginAccount2)
		datas.put("role_name", roleName)
		datas.put("role_id", roleId)
		datas.put("role_level", roleLevel)
		datas.put("sid", serverId)
		bundle.putString("game_id", SDKInformation.getInstance().dataMap.getStringData("PRODUCTID"))
		// All role and device fields travel as one JSON string under "params", next to game_id and
		// action.
		bundle.putString("params", datas.toString())
		bundle.putString("action", FB_SHARE)
		val url = GM99URLConstant.floatViewSdkExecuteUrl

		val resultCallback = object : ResultCallback<JSONObject> {
			override fun callbackSuccess(result: JSONObject?) {
				LogHelper.i(TAG, "getShareReward result = ${StringUtils.formatJson(result)}")
				// A null result calls no callback at all.
				result?.let {
					val code = it.optInt("result")
					// A "result" of 1 passes the "data" object on, which is null when the server
					// sends no object there.
					if (code == 1) {
						LogHelper.i(TAG, "getShareReward callbackSuccess!")
						callback?.onSuccess(code, it.optJSONObject("data"))
					} else {
						val msg = it.optString("msg")
						// On failure the caller gets the server's "code" field, not "result";
						// optInt yields 0 when it is absent.
						val code = it.optInt("code")
						LogHelper.i(TAG, "getShareReward fail! msg = $msg")
						callback?.onFailure(code, msg)
					}
				}
			}

			override fun callbackError(message: String?) {
				LogHelper.e(TAG, "getShareReward callbackError! msg = $message")
				// Transport errors carry the fixed code 10001 and go to onError, separate from
				// server-side failures.
				callback?.onError(10001, message)
			}
		}
		HttpRequestManager.getInstance().request(activity.applicationContext, url, RequestEntity.obtain(bundle), resultCallback)
	}

	/**
	 * 打开FB社交中心
	 */
	fun openFBSocialCenter(activity: Activity, roleId: String, roleName: String, roleLevel: String,
	                       serverId: String) {
		val bundle = Bundle(4)
		bundle.putString("serverId", serverId)
		bundle.putString("roleId", roleId)
		bundle.putString("roleName", roleName)
		bundle.putString("appId", SDKInformation.getInstance().dataMap.getStringData("FACEBOOK_APP_ID"))
		val reqBundle = Bundle(4)
		reqBundle.putString(APP_SHARE_REQUEST_HOST, HostDRManager.getInstance().getHost(4))
		// Same literal that GM99AwardConfig.getSecretKey returns.
		reqBundle.putString("SECRETKEY", "SHARE_SECRET_KEY_PLACEHOLDER")
		val intent = Intent(activity, FacebookSocialActivity::class.java)
		intent.putExtra("PARAMS_BUNDLE", bundle)
		intent.putExtra("REQUEST_BUNDLE", reqBundle)
		activity.startActivity(intent)
	}

	fun initSocial() {
		// 注册分享渠道
		val shareProviderMap = EnumMap<SocialType, Any>(SocialType::class.java)
		shareProviderMap[SocialType.FACEBOOK_TYPE] = FacebookShareProvider()
		shareProviderMap[SocialType.MESSENGER_TYPE] = MessengerShareProvider()
		// 注册分享依赖的页面
		val activityProvider = EnumMap<SocialType, Any>(SocialType::class.java)
		activityProvider[SocialType.FACEBOOK_TYPE] = ShareViewProvider()
		com.lanrato.riversdk.core.share.ShareManager.getInstance().registerProviders(shareProviderMap, activityProvider)
	}
}
