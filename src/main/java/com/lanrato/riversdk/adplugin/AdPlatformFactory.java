package com.lanrato.riversdk.adplugin;

import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;

/**
 * 广告平台工厂
 */
public interface AdPlatformFactory {
    /**
     * 创建广告平台数据
     * @param key 密钥
     * @param isAutoTrackSession 是否需要启动跟踪
     * @return 广告平台数据
     */
    AdConfig create(String key, boolean isAutoTrackSession);
    /**
     * 创建广告平台对象
     * @return 广告平台对象
     */
    AdPlatform createPlatform();
}
