package com.lanrato.riversdk.task;

/** Purchase work; its listener is the purchase business that hears how it ends. */
public class PurchaseTask {

    public interface PurchaseTaskListener {
    }
}
