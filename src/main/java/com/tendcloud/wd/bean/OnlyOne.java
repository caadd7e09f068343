/*
 * Pairs a player's openId with that player's AdBean; both references are fixed at construction,
 * but the bean itself stays mutable.
 */
package com.tendcloud.wd.bean;

/**
 * A player's (openId) ad settings.
 */
public class OnlyOne {
    private final String openId;
    private final AdBean adBean;

    public OnlyOne(String openId, AdBean adBean) {
        this.openId = openId;
        this.adBean = adBean;
    }

    public String getOpenId() {
        return openId;
    }

    public AdBean getAdBean() {
        return adBean;
    }
}
