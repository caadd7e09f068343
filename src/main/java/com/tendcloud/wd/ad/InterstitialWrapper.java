/*
 * Marks the interstitial ads a channel supplies; adds nothing to AdWrapper.
 */
package com.tendcloud.wd.ad;

public abstract class InterstitialWrapper extends AdWrapper {
}
