package com.lanrato.riversdk.core.purchase.model;

/** A purchase the store didn't acknowledge or consume (the value beside it in a history listener's map). */
public class UnackedPurchase {
}
