package com.lanrato.riversdk.task;

import android.app.Activity;

/** Purchase work; its listener is the purchase business that hears how it ends. */
public class PurchaseTask {

    public interface PurchaseTaskListener {
        /** The user asks for customer service about a purchase that failed. */
        void contactCS(Activity activity);
    }
}
