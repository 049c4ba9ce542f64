/*
 * Keeps a map in SharedPreferences from each store purchase's JSON record to a delivered flag, and
 * sends undelivered records to the server again. insertRecords adds records but never turns a true
 * flag back to false. syncRecords walks the stored map, parses each false entry back into
 * StorePurchaseData and asks the purchase business to deliver it for the current role. A
 * successful delivery consumes the purchase and stores it as delivered through saveRecords. init
 * must run first, because records() reads the stored context.
 */
package com.lanrato.riversdk.purchaserecord;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.callback.PurchaseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.base.PurchaseManager;
import com.lanrato.riversdk.purchase.base.PurchaseUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The store purchases seen on this device (their JSON records, kept in preferences) and whether the
 * SDK server has delivered them. Those not delivered are delivered again (and consumed) by
 * syncRecords, for the role the game reported.
 */
public class PurchaseRecordManager {
    private static final String TAG = "PurchaseRecordManager";
    private static final PurchaseRecordManager instance = new PurchaseRecordManager();
    /**
     * Application context set by init; it is null until then, so records() would throw on a null
     * context.
     */
    private Context context;

    public static PurchaseRecordManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences records() {
        return context.getSharedPreferences("RIVERSDK_PURCHASE_RECORD", Context.MODE_PRIVATE);
    }

    /** Records (PurchaseUtils.toPurchaseDataList) as delivered or not; a delivered one stays so. */
    public synchronized void insertRecords(List<String> purchaseRecords, boolean delivered) {
        SharedPreferences.Editor editor = records().edit();
        for (String record : purchaseRecords) {
            // A record already stored as true is skipped, so a later call with delivered false
            // cannot undo a delivery, while a false record can be raised to true.
            if (!records().getBoolean(record, false)) {
                editor.putBoolean(record, delivered);
            }
        }
        editor.apply();
    }

    /** Purchases the server has delivered. */
    public void saveRecords(List<StorePurchaseData> purchases) {
        insertRecords(PurchaseUtils.toPurchaseDataList(purchases), true);
    }

    /** Delivers the records not yet delivered, through the purchase business, for the current role. */
    public void syncRecords(final Activity activity) {
        PurchaseService service = PurchaseManager.getInstance().getPurchaseBusiness();
        // Without a purchase business nothing can be delivered, so the sync is dropped and every
        // record keeps its flag for a later call.
        if (service == null) {
            return;
        }
        UserInformation user = UserInformation.getInstance();
        // Built once and shared by every delivery in the loop; only the role and server come from
        // UserInformation, and the other order fields are empty.
        PurchaseInfo purchaseInfo = new PurchaseInfo(user.getRoleId(), user.getRoleName(), user.getRoleLevel(),
                user.getServerId(), "", "", "", "1");
        for (Map.Entry<String, ?> record : records().getAll().entrySet()) {
            // getAll returns every stored entry; entries stored as true are skipped, so only
            // records still marked undelivered reach the server.
            if (Boolean.TRUE.equals(record.getValue())) {
                continue;
            }
            // The preference key is itself the JSON record, so it is parsed back instead of being
            // looked up.
            final StorePurchaseData data = GsonHolder.getGson().fromJson(record.getKey(), StorePurchaseData.class);
            // One delivery per record; each callback holds its own parsed data, so the matching
            // purchase is the one consumed and saved.
            service.deliver(activity, purchaseInfo, data, null, new PurchaseCallback<PurchaseResult>() {
                @Override
                public void onSuccess(PurchaseResult result) {
                    PurchaseManager.getInstance().consume(activity, data);
                    // On failure, error or cancel nothing is written, so the record stays false
                    // and the next syncRecords tries it again.
                    saveRecords(Collections.singletonList(data));
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogHelper.w(TAG, "sync " + data.getProductId() + " failed: " + code + " " + msg);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extras) {
                    // Errors are handled like failures: logged, with the record left undelivered.
                    onFailure(code, msg);
                }
            });
        }
    }
}
