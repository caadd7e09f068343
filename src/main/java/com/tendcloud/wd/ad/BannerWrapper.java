/*
 * Banner ads add a container gravity and a way to close the banner; the gravity is stored before
 * the shared init runs.
 */
package com.tendcloud.wd.ad;

import android.app.Activity;

public abstract class BannerWrapper extends AdWrapper {
    /**
     * The android.view.Gravity of the banner's container.
     */
    protected int mGravity;

    public void init(Activity activity, String adId, String openId, int limit, int param, int gravity) {
        mGravity = gravity;
        init(activity, adId, openId, limit, param);
    }

    public abstract void closeBanner();
}
