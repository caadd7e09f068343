package com.tendcloud.wd.ad;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.wd.bean.AdBean;
import com.tendcloud.wd.listener.WDListener;
import com.tendcloud.wd.util.WdUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * What the four ad wrappers share: the ad's activity, ids, param, daily settings and listener.
 */
public abstract class AdWrapper {
    protected Reference<Activity> mActivity;
    /**
     * The application's context, for what outlives the activity (the daily counts).
     */
    protected Context mContext;
    protected String mAdId;
    protected String mOpenId;
    protected int mParam;
    protected AdBean mAdBean;
    protected WDListener mListener;
    protected boolean isAdReady;
    /**
     * Set once the ad settings have been asked for (initTime); until then showAd shows nothing.
     */
    public volatile boolean canShow;

    public void init(Activity activity, String adId, String openId, int limit, int param) {
        keep(activity, adId, openId, limit, param);
        initTime();
    }

    protected void keep(Activity activity, String adId, String openId, int limit, int param) {
        mActivity = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
        mAdId = adId;
        mOpenId = openId;
        mParam = param;
        mAdBean = new AdBean(limit);
    }

    /**
     * Fills mAdBean from the ad settings service off the main thread, then opens showAd.
     */
    public void initTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WdUtils.newAdBean(mAdBean, mOpenId, WdUtils.getVersionCode(mActivity.get()), WdUtils.getIp());
                canShow = true;
            }
        }).start();
    }

    public void setAdListener(WDListener listener) {
        mListener = listener;
    }

    /**
     * Tells the listener the outcome of a show: "1" shown, "2" not ready, "3" the day's limit
     * reached, or why it failed.
     */
    public void showMsg(boolean forReal, String reason) {
        if (mListener != null) {
            mListener.onShowMsg(forReal, mParam, reason);
        }
    }

    public abstract boolean showAd();

    public abstract void initAD();

    public abstract void loadAd();

    public abstract void destroyAd(Activity activity);
}
