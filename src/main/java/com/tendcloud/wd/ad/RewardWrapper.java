/*
 * Marks the rewarded ads a channel supplies; adds nothing to AdWrapper.
 */
package com.tendcloud.wd.ad;

public abstract class RewardWrapper extends AdWrapper {
}
