/*
 * Reads and writes purchase flags and one pending store purchase in the
 * RIVERSDK_PURCHASE_SP_STORAGE preferences file through PrefUtils. Every flag reads false when
 * unset, and the pending purchase is kept as Gson JSON.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/** Purchase state kept in preferences. */
public class PurchaseDao {
    /**
     * The key strings in this file, misspellings included, are what is already stored on devices;
     * changing one makes the saved values unreadable.
     */
    protected static final String RIVERSDK_PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";

    public boolean hasPreRegisterFlag(Context cx) {
        return PrefUtils.getBoolean(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_IS_FROM_PRE_REGISTER", false);
    }

    public void saveFromPreRegister(Context cx, boolean value) {
        PrefUtils.putBoolean(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_IS_FROM_PRE_REGISTER", value);
    }

    public boolean hasGotPreRegisterReward(Context cx) {
        return PrefUtils.getBoolean(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_IS_GET_PRE_REGISTER_REWEARD", false);
    }

    /** The pre-register reward is settled: no longer pending, not to be fetched again. */
    public void clearPreRegisterRecord(Context cx) {
        PrefUtils.remove(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_IS_FROM_PRE_REGISTER");
        // Two keys change together: the pending flag is removed, so hasPreRegisterFlag reads
        // false, and hasGotPreRegisterReward reads true from then on.
        PrefUtils.putBoolean(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_IS_GET_PRE_REGISTER_REWEARD", true);
    }

    public boolean hasStoredPurchase(Context cx) {
        // An empty string means there is none, which is the same value saveStorePurchase writes
        // for null.
        return StringUtils.isNotEmpty(PrefUtils.getString(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PRE_STORE_PURCHASE_DATA", ""));
    }

    public void saveStorePurchase(Context cx, StorePurchaseData data) {
        PrefUtils.putString(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PRE_STORE_PURCHASE_DATA",
                data == null ? "" : GsonHolder.getGson().toJson(data));
    }

    public StorePurchaseData loadStorePurchase(Context cx) {
        String json = PrefUtils.getString(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PRE_STORE_PURCHASE_DATA", "");
        // Returns null when nothing is stored; otherwise Gson maps the JSON back to
        // StorePurchaseData.
        return StringUtils.isEmpty(json) ? null : GsonHolder.getGson().fromJson(json, StorePurchaseData.class);
    }

    public void clearStorePurchase(Context cx) {
        PrefUtils.remove(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PRE_STORE_PURCHASE_DATA");
    }

    public void setBundle(Context cx, Bundle bundle) {
        // Writes the bundle's entries into this same file, so the keys it sets depend on the
        // bundle.
        PrefUtils.putBundle(cx, RIVERSDK_PURCHASE_SP_STORAGE, bundle);
    }

    public void saveThirdPaymentStatus(Context cx, boolean enabled) {
        PrefUtils.putBoolean(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_THRIDPAYMENT_STATUS", enabled);
    }

    public boolean isThirdPaymentEnabled(Context cx) {
        return PrefUtils.getBoolean(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_THRIDPAYMENT_STATUS", false);
    }

    public void setNeedUpgrade(Context cx, boolean value) {
        PrefUtils.putBoolean(cx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_UPGRADE_BILL", value);
    }
}
