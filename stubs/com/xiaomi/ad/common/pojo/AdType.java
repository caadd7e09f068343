package com.xiaomi.ad.common.pojo;

/**
 * Stand-in for the Xiaomi ad SDK's ad kinds (outside code).
 */
public enum AdType {
    AD_BANNER,
    AD_INTERSTITIAL,
    AD_REWARDED_VIDEO
}
