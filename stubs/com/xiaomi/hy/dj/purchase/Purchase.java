package com.xiaomi.hy.dj.purchase;

/**
 * Stand-in for the Xiaomi payment SDK's purchase (outside code).
 */
public abstract class Purchase {
    private String cpOrderId;
    protected String chargeCode;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getChargeCode() {
        return chargeCode;
    }
}
