/*
 * Wraps a Mimo SDK interstitial worker anchored on the activity's decor view. initAD creates the
 * worker, forwards its callbacks to mListener and starts a first load. onAdLoaded sets isAdReady,
 * while onAdDismissed clears it and preloads the next ad. showAd gates each display on a per-day
 * count stored in the wd_share preferences and on canShow, isAdReady and the worker's own isReady,
 * reporting outcomes through showMsg codes and listener calls. Free ads are credited through
 * onAdClick instead of being shown.
 */
package com.tendcloud.wd.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.tendcloud.wd.ad.InterstitialWrapper;
import com.tendcloud.wd.util.WdLog;
import com.tendcloud.wd.util.WdUtils;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * 插屏 管理
 */

public class InterstitialManager extends InterstitialWrapper{
    protected IAdWorker mInterstitialAd;
    /**
     * Decor view captured in the constructor and cast to ViewGroup in initAD as the container the
     * SDK worker is attached to.
     */
    protected View mAnchor;


    /**
     * Unlike the banner builder there is no gravity. build goes through the private constructor,
     * so subclasses use the protected one.
     */
    public static class Builder {
        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;

        public Builder setContext(Activity context) {
            this.activity = context;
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


        public InterstitialManager build() {
            return new InterstitialManager(this);
        }
    }


    private InterstitialManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

    protected InterstitialManager(Activity activity, @NonNull String adId, String openId, int limit, int param) {
        init(activity, adId, openId, limit, param);
        // Only the anchor is set here; mInterstitialAd stays null until initAD runs, so showAd
        // reports failure before that.
        mAnchor = activity.getWindow().getDecorView();
    }

    @Override
    public boolean showAd() {
        // The key is <day>_<param> with no banner marker, so interstitial counts stay separate
        // from the banner's <day>_banner_<param> keys in the same wd_share file.
        String current_day = WdUtils.getCurrentDay() + "_" + mParam;
        SharedPreferences share = mContext.getSharedPreferences("wd_share", Context.MODE_PRIVATE);
        int showTimes = share.getInt(current_day, 0);
        int limit = this.mAdBean.getLimit();
        WdLog.loge("xiaomi-showAd--openid:"+mOpenId+"--limit:"+limit);
        if(this.mAdBean.isFree()){
            int publicAdCount = share.getInt("public_coins_"+current_day,0);
            WdLog.loge("xiaomi-showAd--publicAdCount:"+publicAdCount);
            // For free ads -2 becomes a cap of 3 daily credits. Each credit writes the incremented
            // count before calling onAdClick(true, mParam).
            if(limit == -2){
                limit = 3;
            }
            if(publicAdCount < limit){
                //未达到上限，免费广告补贴
                share.edit().putInt("public_coins_" + current_day, publicAdCount + 1).apply();
                if(mListener != null){
                    mListener.onAdClick(true,mParam);
                    return true;
                }
                return false;
            }else{
                showMsg(false, "3");
                return false;
            }
        }
        // A limit of -1 disables the cap; e.g. limit 2 with showTimes 2 goes to the else branch
        // and reports code "3".
        if (showTimes < limit || limit == -1) {
            Activity activity = mActivity.get();
            if (activity == null) {
                WdLog.loge("activity对象为空，插屏广告展示失败");
                if (mListener != null) {
                    mListener.onAdFailed("activity对象为空，插屏广告展示失败");
                }
                return false;
            }
            if (mInterstitialAd == null) {
                WdLog.loge("InterstitialAd对象为空，插屏广告展示失败");
                if (mListener != null) {
                    mListener.onAdFailed("InterstitialAd对象为空，插屏广告展示失败");
                }
                return false;
            }

            if(!canShow){
                WdLog.loge("数据还未请求到，插屏广告展示失败");
                if (mListener != null) {
                    mListener.onAdFailed("数据还未请求到，插屏广告展示失败");
                }
                return false;
            }

            // isAdReady reflects the last load callback, while isReady asks the worker itself, and
            // both must hold to show. The count rises as soon as isAdReady is true, so a false
            // isReady still uses one show and triggers a reload.
            if(isAdReady){
                share.edit().putInt(current_day, showTimes + 1).apply();
                WdLog.loge("InterstitialAd.showAd方法调用成功");
                try {
                    if(mInterstitialAd.isReady()){
                        mInterstitialAd.show();
                        WdLog.loge("mInterstitialAd.show() 调用");
                        showMsg(true, "1");
                        return true;
                    }else {
                        loadAd();
                        WdLog.loge("Interstitial广告加载失败，isReady()返回false");
                        showMsg(true, "2");
                        return false;
                    }
                }catch (Exception e){
                    showMsg(false, "2");
                    e.printStackTrace();
                }
            }else{
                // When the ad is not ready, a reload is started so a later showAd can succeed, and
                // the daily count is left unchanged.
                loadAd();
                WdLog.loge("广告未准备好-次数:"+showTimes);
                showMsg(false, "2");
            }
        } else {
            WdLog.loge("展示次数已达上限，插屏广告展示失败-次数:" + showTimes);
            showMsg(false, "3");
        }
        return false;
    }

    @Override
    public void initAD() {
        try {
            Activity activity = mActivity.get();
            if (activity == null) {
                WdLog.loge("activity对象为空，插屏广告初始化失败");
                return;
            }
            // Each call builds a new worker over the anchor and loads it immediately through
            // loadAd below.
            mInterstitialAd = AdWorkerFactory.getAdWorker(mActivity.get(), (ViewGroup) mAnchor, new MimoAdListener() {
                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdPresent() {
                    if (mListener != null) {
                        mListener.onAdShow(mParam);
                    }
                }

                @Override
                public void onAdClick() {
                    if (mListener != null) {
                        mListener.onAdClick(true,mParam);
                    }
                }

                @Override
                public void onAdDismissed() {
                    // Clearing readiness and reloading on dismiss keeps an ad loading for the next
                    // showAd.
                    isAdReady = false;
                    loadAd();

                    if (mListener != null) {
                        mListener.onAdClose();
                    }
                }

                @Override
                public void onAdFailed(String message) {
                    // A failure only clears readiness; the next load starts from showAd's
                    // not-ready branch or another initAD.
                    isAdReady = false;
                    if (mListener != null) {
                        mListener.onAdFailed(message);
                    }
                }

                @Override
                public void onAdLoaded(int size) {
                    isAdReady = true;
                    if (mListener != null) {
                        mListener.onAdReady();
                    }
                }
            }, AdType.AD_INTERSTITIAL);

            loadAd();
        } catch (Exception e) {
            WdLog.loge("InterstitialManager---initInterstitial",e);
        }
    }

    @Override
    public void loadAd() {
        // Skipped with a log when initAD has not produced a worker or the ad id is empty;
        // readiness arrives later through onAdLoaded.
        if (mInterstitialAd != null) {
            if(!TextUtils.isEmpty(mAdId)){
                try {
                    mInterstitialAd.load(mAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                WdLog.loge("插屏广告加载失败，mAdId为空");
            }
        } else {
            WdLog.loge("插屏广告加载失败，InterstitialAd为空");
        }
    }

    @Override
    public void destroyAd(Activity activity) {
        // The worker is recycled but the field keeps its reference.
        if (mInterstitialAd != null) {
            try {
                mInterstitialAd.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
