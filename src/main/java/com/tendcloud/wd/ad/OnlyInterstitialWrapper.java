/*
 * Interstitial ads that also keep each player's settings by openId. Its init puts the shared
 * AdBean into _Map before initTime fills it, so the map's entry sees the service's values.
 */
package com.tendcloud.wd.ad;

import android.app.Activity;

import com.tendcloud.wd.bean.OnlyOne;

import java.util.HashMap;
import java.util.Map;

public abstract class OnlyInterstitialWrapper extends AdWrapper {
    /**
     * The players' ad settings by openId, each refreshed by initTime.
     */
    protected final Map<String, OnlyOne> _Map = new HashMap<>();

    @Override
    public void init(Activity activity, String adId, String openId, int limit, int param) {
        keep(activity, adId, openId, limit, param);
        _Map.put(openId, new OnlyOne(openId, mAdBean));
        initTime();
    }
}
