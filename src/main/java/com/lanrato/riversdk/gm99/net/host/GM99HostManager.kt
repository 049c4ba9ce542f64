/*
 * Supplies the host setup for this brand: init seeds the caller's API host map and static host set
 * with the default host, and getDomain and getFunction translate between numeric domain function
 * codes and subdomain labels. getImportantDomains is built from those codes, so codes 9, 7 and 5
 * yield mabpassportsdk, eventsapi and mstore in that order.
 */
package com.lanrato.riversdk.gm99.net.host

import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo
import com.lanrato.riversdk.host.HostManager
import org.json.JSONObject

class GM99HostManager : HostManager {

    override fun init(apiHostInfos: MutableMap<String, HostInfo>, staticHosts: MutableSet<String>) {

        // The host is keyed by its own name and given code 9, the code getDomain maps to
        // mabpassportsdk.
        apiHostInfos.put("gamebrand.example", HostInfo(9, "gamebrand.example"));
        staticHosts.add("gamebrand.example")
    }

    override fun upgrage(sld: String?, callback: ResultCallback<JSONObject>) {

    }

    override fun geSecretKey(): String {
        return "YOUR_SECRET_KEY"
    }

    override fun getDefaultBrandSLD(): String {
        return "gamebrand"
    }

    override fun getDefaultBrandTLD(): String {
        return "example"
    }

    override fun getDefaultHost(): String {
        return "gamebrand.example"
    }

    override fun getImportantDomains(): List<String> {
        return listOf(
            getDomain(9),
            getDomain(7),
            getDomain(5),
        )
    }

    override fun isBrandHost(domainFunction: Int, path: String?): Boolean {
        return true;
    }


    /**
     * Code 3 and any code outside 1 to 10 fall to the empty-string branch.
     */
    override fun getDomain(function: Int): String {
        return when (function) {
            1 -> "passport"
            2 -> "msupport"
            4 -> "mfbapps"
            5 -> "mstore"
            6 -> "events"
            7 -> "eventsapi"
            8 -> "collectdata"
            9 -> "mabpassportsdk"
            10 -> "service"
            else -> ""
        }
    }

    /**
     * Exact inverse of getDomain for the nine listed labels, so getFunction(getDomain(5)) is 5; a
     * null or unknown label gives -1.
     */
    override fun getFunction(domain: String?): Int {
        return when (domain) {
            "passport" -> 1
            "msupport" -> 2
            "mfbapps" -> 4
            "mstore" -> 5
            "events" -> 6
            "eventsapi" -> 7
            "collectdata" -> 8
            "mabpassportsdk" -> 9
            "service" -> 10
            else -> -1
        }
    }

}
