package com.lanrato.riversdk.hostdr;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.host.HostManager;

/**
 * Builds the SDK's server URLs: https://<the function's subdomain>.<SLD>.<TLD>/<path>. SLD and TLD
 * come from the app's settings (RiverSDK.SLD / RiverSDK.TLD), else the host manager's defaults.
 */
public class HostDRManager {
    private static final HostDRManager instance = new HostDRManager();
    private HostManager hostManager;
    private String sld = "";
    private String tld = "";

    public static HostDRManager getInstance() {
        return instance;
    }

    public synchronized void setHostManager(HostManager manager, String sld, String tld) {
        hostManager = manager;
        this.sld = StringUtils.isEmpty(sld) ? manager.getDefaultBrandSLD() : sld;
        this.tld = StringUtils.isEmpty(tld) ? manager.getDefaultBrandTLD() : tld;
    }

    public synchronized String getBrandHost() {
        return sld + "." + tld;
    }

    public synchronized String getHost(int function) {
        String domain = hostManager == null ? "" : hostManager.getDomain(function);
        return StringUtils.isEmpty(domain) ? getBrandHost() : domain + "." + getBrandHost();
    }

    public String resolveUrl(int function, String path) {
        return "https://" + getHost(function) + "/" + path;
    }

    /** The URL on the host manager's subdomain of that name. */
    public String resolveUrl(String domain, String path) {
        HostManager manager;
        synchronized (this) {
            manager = hostManager;
        }
        return resolveUrl(manager == null ? -1 : manager.getFunction(domain), path);
    }
}
