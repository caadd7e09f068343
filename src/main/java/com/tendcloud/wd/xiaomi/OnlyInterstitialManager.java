/*
 * Shows a Mimo interstitial ad while capping how often it may be shown per day, with counts kept
 * in the "wd_share" SharedPreferences. The constructor passes the Builder values to the wrapper's
 * init, and initAD then creates the ad worker on the activity's decor view and starts the first
 * load. The worker's listener sets isAdReady, forwards events to mListener and reloads after each
 * dismissal. initTime refreshes every config entry in _Map on a new thread and only then sets
 * canShow, which showAd needs before it will show anything. In free mode showAd shows no ad: it
 * spends a separate daily counter and reports a click straight away.
 */
package com.tendcloud.wd.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.tendcloud.wd.ad.OnlyInterstitialWrapper;
import com.tendcloud.wd.bean.AdBean;
import com.tendcloud.wd.bean.OnlyOne;
import com.tendcloud.wd.util.WdLog;
import com.tendcloud.wd.util.WdUtils;
import com.xiaomi.ad.common.pojo.AdType;

public class OnlyInterstitialManager extends OnlyInterstitialWrapper {

    /**
     * Stays null if initAD returned early or the worker factory threw; loadAd and showAd check for
     * that.
     */
    protected IAdWorker mInterstitialAd;
    /**
     * Cast to ViewGroup in initAD, which works because a window's decor view is a ViewGroup.
     */
    protected View mAnchor;

    public OnlyInterstitialManager(Builder builder) {
        // The activity must be set on the Builder, or getWindow on the next line throws.
        init(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
        mAnchor = builder.activity.getWindow().getDecorView();
    }

    @Override
    public boolean showAd() {
        // The key joins the current day and mParam, so counts restart each day and are kept apart
        // per param; for day D and mParam 2 the key is "D_2".
        String day = WdUtils.getCurrentDay() + "_" + mParam;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("wd_share", Context.MODE_PRIVATE);
        // A key that is not there yet reads as 0.
        int adCount = sharedPreferences.getInt(day, 0);
        int limit = mAdBean.getLimit();
        WdLog.loge("xiaomi-showAd--openid" + mOpenId + "--limit:" + limit);
        if (mAdBean.isFree()) {
            int publicAdCount = sharedPreferences.getInt("public_coins_" + day, 0);
            // -2 falls back to a default daily limit of 3
            if (limit == -2)
                limit = 3;
            // With limit 3, counts 0, 1 and 2 each pass and become 1, 2 and 3, and the fourth call
            // goes to the else branch. With mListener null, the count is still spent and the
            // method returns false.
            if (publicAdCount < limit) {
                sharedPreferences.edit().putInt("public_coins_" + day, publicAdCount + 1).apply();
                if (mListener != null) {
                    mListener.onAdClick(true, mParam);
                    return true;
                }
            } else {
                showMsg(false, "3");
            }
        } else if (adCount >= limit && limit != -1) {
            // -1 means no daily limit
            WdLog.loge("展示次数已达上限，插屏广告展示失败-次数:" + adCount);
            // Reached only when not free and adCount is at or above a real limit; for example,
            // limit 5 with adCount 5 reports code "3".
            showMsg(false, "3");
        } else {
            // The activity reference is read through get() and may no longer hold an activity.
            if (mActivity.get() == null) {
                WdLog.loge("activity对象为空，插屏广告展示失败");
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "activity对象为空，插屏广告初始化失败");
                }
                return false;
            }
            if (mInterstitialAd == null) {
                WdLog.loge("InterstitialAd对象为空，插屏广告展示失败");
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "InterstitialAd对象为空，插屏广告展示失败");
                }
                return false;
            }
            // canShow turns true only after the initTime thread has finished its pass over _Map.
            if (!canShow) {
                WdLog.loge("数据还未请求到，插屏广告展示失败");
                if (mListener != null) {
                    mListener.onAdFailed(mParam, "数据还未请求到，插屏广告展示失败");
                }
                return false;
            }
            if (isAdReady) {
                // The daily count is spent before isReady() is checked, so a false result or an
                // exception still uses up one show.
                sharedPreferences.edit().putInt(day, adCount + 1).apply();
                WdLog.loge("InterstitialAd.showAd方法调用成功");
                try {
                    if (mInterstitialAd.isReady()) {
                        mInterstitialAd.show();
                        WdLog.loge("mInterstitialAd.show() 调用");
                        showMsg(true, "1");
                        return true;
                    } else {
                        WdLog.loge("OnlyInterstitial广告加载失败，isReady()返回false");
                        showMsg(true, "2");
                    }
                } catch (Exception e) {
                    showMsg(false, "2");
                    e.printStackTrace();
                }
            } else {
                // Starts a load so that a later call may find an ad, but this call still reports
                // failure.
                loadAd();
                WdLog.loge("广告未准备好-次数:" + adCount);
                showMsg(false, "2");
            }
        }
        // Reached by every path that did not return earlier, including the free path without a
        // listener and an ad that failed to show.
        return false;
    }

    @Override
    public void initAD() {
        try {
            // Returning here also skips the loadAd call at the end.
            if (mActivity.get() == null) {
                WdLog.loge("activity对象为空，插屏广告初始化失败");
                return;
            }
            // If the factory throws, the catch logs the error and mInterstitialAd keeps its old
            // value; the loadAd below then just logs that the worker is null.
            mInterstitialAd = AdWorkerFactory.getAdWorker(mActivity.get(), (ViewGroup) mAnchor, new MimoAdListener() {

                @Override
                public void onAdPresent() {
                    if (mListener != null)
                        mListener.onAdShow(mParam);
                }

                @Override
                public void onAdClick() {
                    if (mListener != null)
                        mListener.onAdClick(true, mParam);
                }

                @Override
                public void onAdDismissed() {
                    // Clears readiness and loads the next ad, so a later showAd can find one
                    // ready.
                    isAdReady = false;
                    loadAd();
                    if (mListener != null)
                        mListener.onAdClose(mParam);
                }

                @Override
                public void onAdFailed(String message) {
                    // Only clears readiness; unlike a dismissal, a failure does not reload here.
                    isAdReady = false;
                    if (mListener != null)
                        mListener.onAdFailed(mParam, message);
                }

                @Override
                public void onAdLoaded(int size) {
                    isAdReady = true;
                    if (mListener != null)
                        mListener.onAdReady(mParam);
                }

                @Override
                public void onStimulateSuccess() {

                }
            }, AdType.AD_INTERSTITIAL);
        } catch (Exception e) {
            WdLog.loge("InterstitialManager-initInterstitial", e);
        }
        loadAd();
    }

    @Override
    public void initTime() {
        // The refresh runs on a new thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = WdUtils.getIp();
                int version = WdUtils.getVersionCode(mActivity.get());
                // Each entry has its own try, so one failing entry does not stop the rest, and
                // canShow is still set after failures.
                for (String key : _Map.keySet()) {
                    try {
                        OnlyOne onlyOne = _Map.get(key);
                        if (null != onlyOne) {
                            AdBean adBean = onlyOne.getAdBean();
                            WdUtils.newAdBean(adBean, onlyOne.getOpenId(), version, ip);
                        } else {
                            WdLog.loge("_Map--key:" + key + "--value:null");
                        }
                    } catch (Exception e) {
                        WdLog.loge("OnlyInterstitialManager--initTime", e);
                    }
                }
                canShow = true;
            }
        }).start();
    }

    @Override
    public void loadAd() {
        // A load needs both a worker and a non-empty mAdId; anything else is only logged.
        if (mInterstitialAd != null) {
            if (!TextUtils.isEmpty(mAdId)) {
                try {
                    mInterstitialAd.load(mAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                WdLog.loge("插屏广告加载失败，mAdId为空");
            }
        } else {
            WdLog.loge("插屏广告加载失败，InterstitialAd为空");
        }
    }

    @Override
    public void destroyAd(Activity activity) {
        if(mInterstitialAd!=null) {
            try {
                // Releases the worker; exceptions are printed and swallowed.
                mInterstitialAd.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects constructor values; setters not called leave null or 0, and activity must be set
     * before build.
     */
    public static class Builder {

        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setParam(int param) {
            this.param = param;
            return this;
        }

        public OnlyInterstitialManager build() {
            return new OnlyInterstitialManager(this);
        }
    }
}
