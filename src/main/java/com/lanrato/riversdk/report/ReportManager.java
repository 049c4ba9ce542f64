/*
 * Keeps the last reported role in memory and sends two events: enter_server on each
 * reportServerInfo, and role_active from onResume at most once per calendar day. The day is stored
 * in preferences and survives restarts, but the role does not. No role_active is sent until a
 * server entry has been reported in the current process.
 */
package com.lanrato.riversdk.report;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Reports the role's server entry, and the role's activity once a day when the game comes back. */
public class ReportManager {
    private static final String FILE = "RIVERSDK_REPORT_SP_STORAGE";
    private static final ReportManager instance = new ReportManager();
    /**
     * Null until reportServerInfo runs; after that it is the payload of both events.
     */
    private Map<String, String> role;

    public static ReportManager getInstance() {
        return instance;
    }

    public synchronized void reportServerInfo(Context context, RoleData roleData) {
        role = new HashMap<>();
        role.put("serverId", roleData.getServerId());
        role.put("roleId", roleData.getRoleId());
        role.put("roleName", roleData.getRoleName());
        role.put("roleLevel", roleData.getRoleLevel());
        role.put("vipLevel", roleData.getVipLevel());
        RiverDataMonitor.getInstance().trackEvent("sdk_report", "enter_server", role);
        // Stamping today here means a resume on the same day sends no role_active.
        PrefUtils.putString(context, FILE, "PREF_ACTIVE_DAY", today());
    }

    public synchronized void onResume(Activity activity) {
        // A stored day different from today, or no stored day at all, sends role_active once and
        // stores today.
        if (role != null && !today().equals(PrefUtils.getString(activity, FILE, "PREF_ACTIVE_DAY", ""))) {
            PrefUtils.putString(activity, FILE, "PREF_ACTIVE_DAY", today());
            RiverDataMonitor.getInstance().trackEvent("sdk_report", "role_active", role);
        }
    }

    private static String today() {
        // The local date as yyyyMMdd, compared as a plain string.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
