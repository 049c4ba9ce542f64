package com.lanrato.riversdk.payment;

/** The payment-method dialog's choices. */
public interface ThirdPaymentAction {
    void onCancel();

    void onGooglePlayPayment();

    void onThridPayment();
}
