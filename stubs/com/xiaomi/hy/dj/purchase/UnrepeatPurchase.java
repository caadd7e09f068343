package com.xiaomi.hy.dj.purchase;

/**
 * Stand-in for the Xiaomi payment SDK's one-time purchase (outside code).
 */
public class UnrepeatPurchase extends Purchase {

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }
}
