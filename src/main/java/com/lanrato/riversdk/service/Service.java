package com.lanrato.riversdk.service;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface Service<T> {
    /**
     * Source-only retention, so these annotations are not visible at runtime. No constant is
     * defined for value 1.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Priority {
        int LOWEST = -1;
        int DEFAULT = 0;

        int HIGH = 2;
        int HIGHEST = 3;
    }

    /**
     * Service 所在的接口位置
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ServiceScope {
        /**
         * Compared with getPosition() in BaseService.runServices to pick which services a response
         * triggers.
         */
        int INIT_API = 1;
        int ENTER_SERVER_API = 2;
    }

    /**
     * 获取 Service 所在的接口位置
     * @return position
     */
    int getPosition();

    /**
     * 获取 Service 名称
     * @return name
     */
    String getName();


    /**
     * 优先级
     * @return {@link Priority}
     */
    int getPriority();

    /**
     * 是否激活该Service
     * @param data json数据
     * @return {@link Boolean}
     */
    boolean isActivated(JSONObject data);

    /**
     * run方法是否运行在主线程
     * @return {@link Boolean}
     */
    boolean runOnMainThread();

    /**
     * 运行该Service
     * @param context
     * @param data json数据
     * @param transData 任意类型的数据
     */
    void run(Context context, JSONObject data, T transData);
}
