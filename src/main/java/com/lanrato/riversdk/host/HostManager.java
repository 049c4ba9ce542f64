package com.lanrato.riversdk.host;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A flavour's hosts: the brand domain (SLD.TLD) and the subdomain of each server function. */
public interface HostManager {
    void init(Map<String, HostInfo> apiHostInfos, Set<String> staticHosts);

    void upgrage(String sld, ResultCallback<JSONObject> callback);

    String geSecretKey();

    String getDefaultBrandSLD();

    String getDefaultBrandTLD();

    String getDefaultHost();

    List<String> getImportantDomains();

    boolean isBrandHost(int domainFunction, String path);

    /** The subdomain serving a function, "" if none. */
    String getDomain(int function);

    int getFunction(String domain);
}
