package com.xiaomi.hy.dj.purchase;

/**
 * Stand-in for the Xiaomi payment SDK's repeatable (consumable) purchase (outside code).
 */
public class RepeatPurchase extends Purchase {

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }
}
