/*
 * Collects device, app and SDK configuration values and serves them from one shared instance. init
 * reads device details, the stored or newly generated custom user id, the config bundle and build
 * resources in a fixed order. It then hands the ad id lookup to a background task, which later
 * fills gpId, currentAdId and eventConfig. Static state survives reset and is shared by every
 * caller: the application context, the config map loaded in the static block, and the bundle
 * guarded by bundleLock. Most getters return values fixed at init. Network type and app name are
 * re-read on each call once a context exists, and the custom user id and gpId fall back to
 * BaseLoginDao storage when empty.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.BundleUtils;
import com.lanrato.riversdk.common.utils.DebugUtils;
import com.lanrato.riversdk.common.utils.DeviceInfoUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.IdGenerator;
import com.lanrato.riversdk.common.utils.MemoryUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.login.BaseLoginDao;

public class SdkInformation {

    public static final String TAG = "SDKInformation";

    /**
     * This field is static, so a context stored by init, setContext or getContext serves every
     * later call. Each of those paths stores an application context, never an activity.
     */
    private static Context appContext;

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built object to other threads.
     */
    private static volatile SdkInformation instance = null;

    /**
     * This flag is set only as the last step of init. If any earlier step throws, it stays false
     * and the next initOnce runs init again. reset also clears it.
     */
    private boolean initialized = false;

    private String androidId = "";
    private String deviceBrand = "";
    private String deviceHash = "";
    private String deviceIdRaw = "";
    private String macAddress = "";
    private String gpId = "";
    private String currentAdId = "";
    private String eventConfig = "";
    private String referrer = "";
    private String appName = "";
    private String memoryInfo = "";
    private String userAgent = "";
    private String screenResolution = "";
    private String networkType = "";
    private String languageCode = "";
    private String manufacturer = "";
    private String osVersion = "";
    private String customUserId = "";
    private String platformCode = "";
    private static String configClassPath = "";

    private boolean rooted;
    private boolean debuggable;
    private String packageName = "";
    private String versionName = "";

    // 数据接入版本模块和版本名称
    private String platformVersionName = "1.0";
    /**
     * Both version defaults apply only until init replaces them from the
     * riversdk_platform_version_code and riversdk_platform_version_name resources.
     */
    private String platformVersionCode = "1";

    /**
     * The static block fills this map when the class loads, before any instance exists. init reads
     * PTCODE from it, and getDataMap loads it again whenever it is empty.
     */
    private static final DataMap dataMap = new SDKConfigDataMap(32);
    private static final DataBundle dataBundle = new DataBundle();
    /**
     * Every fill of dataBundle, in init or lazily in getDataBundle, happens while holding this
     * lock. Two threads therefore never add the bundle at the same time.
     */
    private static final Object bundleLock = new Object();

    private final BaseLoginDao loginDao = new BaseLoginDao();

    static {
        SdkConfigLoader.load(dataMap);
    }

    private SdkInformation() {
    }

    public static SdkInformation getInstance() {
        if (instance == null) {
            synchronized (SdkInformation.class) {
                if (instance == null) {
                    instance = new SdkInformation();
                }
            }
        }

        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getDeviceIdRaw() {
        return deviceIdRaw;
    }

    public boolean isRooted() {
        return rooted;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public String getEventConfig() {
        return eventConfig;
    }

    /**
     * initOnce calls this only while initialized is false. Calling init directly repeats every
     * read and overwrites the fields each time.
     */
    public void init(Context context, String clsPath) {
        appContext = context.getApplicationContext();
        configClassPath = clsPath;
        androidId = DeviceInfoUtils.getAndroidId();
        deviceBrand = DeviceInfoUtils.getDeviceBrand();
        deviceIdRaw = DeviceInfoUtils.getDeviceId(context);
        // This hashes deviceIdRaw, so it must stay after the line that sets it.
        deviceHash = SignUtils.encrypt(deviceIdRaw);
        macAddress = DeviceInfoUtils.getMacAddress(context);
        appName = NetworkUtils.getAppName(context);
        memoryInfo = MemoryUtils.getMemoryInfo(context);
        userAgent = DeviceInfoUtils.getUserAgent();
        screenResolution = DisPlayUtil.getScreenResolution(context);
        networkType = DeviceInfoUtils.getNetworkType(context);
        languageCode = DeviceInfoUtils.getLanguage();
        manufacturer = DeviceInfoUtils.getManufacturer();
        osVersion = DeviceInfoUtils.getOsVersion();
        // This call must come after appContext is set, because getCustomUserId reads storage
        // through getContext. A new id is generated and persisted only when none is stored.
        initUserId(context);
        packageName = DeviceUtils.getPackageName(context);

        synchronized (bundleLock) {
            // The bundle must be filled before fetchAdIdAsync below. The background task calls
            // getPlatform, which reads RiverSDK.PublishPlatform from this bundle.
            dataBundle.putBundle(BundleUtils.buildBundle(context));
        }

        versionName = DeviceUtils.getVersionName(context);

        platformCode = dataMap.getStringData("PTCODE");
        // Resource ids are looked up by name at run time. Resources.getInteger throws
        // NotFoundException for an id it cannot resolve, which ends init before initialized is
        // set.
        platformVersionCode = String.valueOf(context.getResources().getInteger(
                ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        debuggable = DebugUtils.isDebuggable();
        rooted = DeviceInfoUtils.isRooted(context);

        // Work runs on a background thread, so gpId, currentAdId and eventConfig may still be unset
        // when init returns.
        fetchAdIdAsync(context);

        referrer = DeviceUtils.getReferrer(context);

        initialized = true;
    }

    public String getPlatformCode() {
        return platformCode;
    }


    /**
     * With a context, the network type is re-read on every call so it follows connectivity
     * changes. Without a context it returns the value from init, or an empty string before init.
     */
    public String getNetworkType() {
        if (appContext != null) {
            networkType = DeviceInfoUtils.getNetworkType(appContext);
        }

        return networkType;
    }

    /**
     * When no context is stored, this takes the current activity's application context and caches
     * it. It can still return null when neither exists.
     */
    public Context getContext() {

        if (appContext == null) {
            if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
                appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
            }
        }

        return appContext;
    }

    public void setContext(Context appContext) {
        if (appContext != null) {
            SdkInformation.appContext = appContext.getApplicationContext();
        }
    }

    /**
     * Works before init by reading storage whenever the field is empty. An empty stored value is
     * looked up again on the next call.
     */
    public String getCustomUserId() {
        if (StringUtils.isEmpty(customUserId)) {
            customUserId = loginDao.getCustomUserId(getContext());
        }
        return customUserId;
    }

    /**
     * Until a non-empty value is cached, each call reads the stored gpId again. The value stays
     * empty until something has been stored.
     */
    public String getGpId() {
        if (StringUtils.isEmpty(gpId)) {
            gpId = loginDao.getGPId(getContext());
        }
        return gpId;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceBrandName() {
        return deviceBrand;
    }

    public String getCurrentAdId() {
        return currentAdId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getMemoryInfo() {
        return memoryInfo;
    }

    /**
     * The outer size check skips the lock once the bundle is filled. The inner check stops a
     * second waiting thread from adding the bundle again.
     */
    public DataBundle getDataBundle() {
        if (dataBundle.size() == 0) {
            synchronized (bundleLock) {
                if (dataBundle.size() == 0) {
                    dataBundle.putBundle(BundleUtils.buildBundle(getContext()));
                }
            }

        }
        return dataBundle;
    }

    /**
     * Like getNetworkType, this is refreshed on each call once a context exists. Otherwise it
     * returns the value captured at init.
     */
    public String getAppName() {
        if (appContext != null) {
            appName = NetworkUtils.getAppName(appContext);
        }
        return appName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public PlatformInfo.Platform getPlatform() {
        /*
         * 获取渠道
         */
        String store = getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform");
        LogHelper.i(TAG, "getPlatform store=" + store);
        // Matching is exact and case-sensitive: oneStore, huawei and dmm select their platforms.
        // Anything else, including a missing value, stays GOOGLEPLAY; for example, "OneStore" or
        // null both yield GOOGLEPLAY. Calling equals on the literal keeps a null store from
        // throwing.
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;

        if ("oneStore".equals(store)) {
            platform = PlatformInfo.Platform.ONESTORE;
        } else if ("huawei".equals(store)) {
            platform = PlatformInfo.Platform.HUAWEI;
        } else if ("dmm".equals(store)) {
            platform = PlatformInfo.Platform.DMM;
        }
        return platform;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    /**
     * The map is loaded again only when it holds no entries. A loaded map is returned as is.
     */
    public DataMap getDataMap() {
        if (dataMap.size() == 0) {
            SdkConfigLoader.load(dataMap);
        }
        return dataMap;
    }

    public String getPlatformVersionCode() {
        return platformVersionCode;
    }

    public String getPlatformVersionName() {
        return platformVersionName;
    }

    /**
     * The stored id is read synchronously, so gpId is usable at once if it was saved earlier. A
     * stored id is never replaced by the new lookup; only currentAdId always gets the fresh value.
     */
    private void fetchAdIdAsync(final Context context) {

        // This is read on the calling thread before the task starts. The task captures the value,
        // so whether it overwrites gpId depends only on what was stored at this moment.
        final String storedGpId = loginDao.getGPId(context);
        if (StringUtils.isNotEmpty(storedGpId)) {
            gpId = storedGpId;
        }

        ThreadUtils.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        final String advertisingId = resolveAdId(context);
                        // 优先使用老gpId，不存在则更新

                        if (StringUtils.isEmpty(storedGpId)) {
                            setGpId(context, advertisingId);
                        }

                        // currentAdId is kept in memory only and is replaced with the fresh lookup
                        // on every init, even when it is empty.
                        setCurrentAdId(context, advertisingId);
                        String limitAdTrackingFlag = getLimitAdTrackingFlag(context);
                        // 如果用户关闭跟踪广告权限，EventConfig参数设置为1(表示用户关闭了跟踪广告事件权限)
                        setEventConfig(limitAdTrackingFlag);
                    }
                }
        );
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * This reads Build.MODEL on each call instead of caching it at init.
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @param context
     * @param advertisingId
     * @Description: 缓存/更新谷歌广告Id
     */
    public void setGpId(Context context, String advertisingId) {
        // The value is updated in memory and persisted together, so getGpId in a later process
        // reads it back from storage.
        gpId = advertisingId;
        loginDao.setGPId(context, advertisingId);
    }

    /**
     * Reuses the stored custom id when one exists. Otherwise it generates one with IdGenerator and
     * saves it through setCustomUserId, so later calls find it in storage. The background ad id
     * lookup also calls this, so it can run off the main thread.
     */
    private void initUserId(Context context) {

        final String storedUserId = getCustomUserId();
        if (StringUtils.isEmpty(storedUserId)) {
            IdGenerator idGenerator = new IdGenerator(context);
            setCustomUserId(context, idGenerator.generate().toString());
        } else {
            customUserId = storedUserId;
        }
    }

    public void setCurrentAdId(Context context, String advertisingId) {
        // The context argument is not used, and nothing is persisted.
        currentAdId = advertisingId;
    }

    /**
     * Returns "1" when ad tracking is limited and "0" otherwise. The background lookup stores the
     * result as eventConfig.
     */
    public String getLimitAdTrackingFlag(Context context) {
        String eventConfig = "0";
        boolean limitAdTracking = ActivityUtils.isLimitAdTracking(context);
        if (limitAdTracking) {
            eventConfig = "1";
        }
        return eventConfig;
    }

    public void initOnce(Context context, String clsPath) {
        if (!this.initialized) {
            // After a successful init the flag blocks further runs until reset. The config map is
            // loaded again right after init.
            init(context, clsPath);

            SdkConfigLoader.load(dataMap);
        }
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setCustomUserId(Context context, String customUserId) {
        this.customUserId = customUserId;
        loginDao.setCustomUserId(context, customUserId);
    }

    public void setEventConfig(String eventConfig) {
        this.eventConfig = eventConfig;
    }

    public void reset() {
        // Only the flag is cleared. Cached fields and the static map, bundle and context keep
        // their values until init runs again.
        initialized = false;
    }

    public String resolveAdId(Context context) {
        String advertisingId = null;
        PlatformInfo.Platform platform = getPlatform();
        // HUAWEI tries the Huawei ad id first and returns it when it is non-empty. Otherwise it
        // tries the general ad id, and if that is also empty it falls back to the custom user id.
        // Example: Huawei id empty and general id empty gives the custom id. Every other platform
        // returns the general ad id as is, which may be empty.
        switch (platform) {
            case HUAWEI:
                advertisingId = ActivityUtils.getHuaweiAdId(context);
                if (!StringUtils.isNotEmpty(advertisingId)) {
                    advertisingId = ActivityUtils.getAdId(context);
                } else {
                    break;
                }

                // 如果设备id没有获取成功，则获取RiverSDK内部的UUID
                if (!StringUtils.isNotEmpty(advertisingId)) {
                    // When no custom id is stored yet, this can generate and persist one from the
                    // background thread.
                    initUserId(context);
                    advertisingId = getCustomUserId();
                }
                break;
            default:
                advertisingId = ActivityUtils.getAdId(context);
                break;
        }
        return advertisingId;

    }
}
