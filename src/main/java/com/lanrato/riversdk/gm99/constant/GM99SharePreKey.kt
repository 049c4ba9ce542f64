/*
 * Names the SharedPreferences keys GM99 code stores under; each value equals its name, and
 * changing a value would stop reading data saved under the old key.
 */
package com.lanrato.riversdk.gm99.constant

import com.lanrato.riversdk.core.model.PrefKeys

object GM99SharePreKey : PrefKeys() {
    //float view service通信SP Key值
    const val PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL"
    const val PREF_FIRST_PLAY = "PREF_FIRST_PLAY"
    const val PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO"

    const val PREF_IS_AGREE_PRIVACY = "PREF_IS_AGREE_PRIVACY"
    //隐私政策是否已经弹出过的SP记录
    const val PREF_IS_SHOW_PRIVACY = "PREF_IS_SHOW_PRIVACY"

    const val RECORD_RECORD_USER_INFO = "RECORD_RECORD_USER_INFO"
}
