/*
 * Shows a Mimo rewarded video while keeping the same per-day count rules as the interstitial
 * manager. These counts use the same "wd_share" preferences and the same day-plus-param keys, so
 * managers with equal params share one count. initAD builds the worker from the application
 * context and ad id, sets a listener and starts a load. The listener tracks readiness, retries
 * after up to three failures in a row and reloads after each dismissal. A finished video, or a
 * free-mode call, is reported to mListener as onAdClick(true, mParam), which is how the reward
 * reaches the caller.
 */
package com.tendcloud.wd.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.tendcloud.wd.ad.RewardWrapper;
import com.tendcloud.wd.util.WdLog;
import com.tendcloud.wd.util.WdUtils;
import com.xiaomi.ad.common.pojo.AdType;

public class RewardManager extends RewardWrapper {

    private IRewardVideoAdWorker mIRewardVideoAdWorker;
    /**
     * Counts failed loads in a row; it goes back to 0 when a load succeeds.
     */
    private int mLoadCount = 0;
    private static final int MAX_LOAD_COUNT = 3;

    protected RewardManager(Activity activity, @NonNull String adId, String openId, int limit, int param) {
        init(activity, adId, openId, limit, param);
    }

    /**
     * Passes the Builder values on unchanged; fields never set arrive as null or 0.
     */
    public RewardManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param);
    }

    @Override
    public void initAD() {
        if (mActivity.get() == null) {
            WdLog.loge("activity对象为空，Banner 广告初始化失败");
            return;
        }
        try {
            // The ad id is bound to the worker here, which is why load() later takes no id.
            mIRewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(mActivity.get().getApplicationContext(),
                    mAdId, AdType.AD_REWARDED_VIDEO);
            mIRewardVideoAdWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onAdLoaded(int size) {
                    isAdReady = true;
                    // A fresh success allows three new retries the next time loading fails.
                    mLoadCount = 0;
                    if (null != mListener)
                        mListener.onAdReady();
                    WdLog.loge("--onAdLoaded");
                }

                @Override
                public void onAdFailed(String message) {
                    isAdReady = false;
                    // retry a limited number of times before giving up
                    if (mLoadCount < MAX_LOAD_COUNT) {
                        // Starting from 0, the first three failures each retry and the fourth does
                        // not, so at most four loads in a row. Each failure is still passed on to
                        // the listener.
                        mLoadCount++;
                        loadAd();
                    }
                    if (null != mListener)
                        mListener.onAdFailed(message);
                    WdLog.loge("--onAdFailed:" + message);
                }

                @Override
                public void onVideoStart() {
                    if (null != mListener)
                        mListener.onAdShow(mParam);
                    WdLog.loge("--onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    WdLog.loge("--onVideoPause");
                }

                @Override
                public void onVideoComplete() {
                    // Completion is reported as a click with true, the same call the free path
                    // makes without any video.
                    if (null != mListener)
                        mListener.onAdClick(true, mParam);
                    WdLog.loge("--onVideoPause");
                }

                @Override
                public void onAdPresent() {
                    WdLog.loge("--onAdPresent");

                }

                @Override
                public void onAdClick() {
                    WdLog.loge("--onAdClick");

                }

                @Override
                public void onAdDismissed() {
                    isAdReady = false;
                    // Clears readiness and loads the next video so a later showAd can find one.
                    loadAd();
                    if (null != mListener)
                        mListener.onAdClose();
                    WdLog.loge("--onAdDismissed");

                }

                @Override
                public void onStimulateSuccess() {
                    WdLog.loge("--onStimulateSuccess");

                }
            });
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd() {
        try {
            // Also runs after a dismiss; if initAD failed the worker is null and the exception is
            // caught and printed.
            if (!mIRewardVideoAdWorker.isReady()) {
                // A worker that already holds a ready video is not loaded again.
                mIRewardVideoAdWorker.load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean showAd() {
        // This key format matches the interstitial manager's, so the counts are shared for an
        // equal mParam.
        String day = WdUtils.getCurrentDay() + "_" + mParam;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("wd_share", Context.MODE_PRIVATE);
        int adCount = sharedPreferences.getInt(day, 0);
        int limit = mAdBean.getLimit();
        WdLog.loge("xiaomi-showAd--openid:" + mOpenId + "--limit:" + limit);
        if (mAdBean.isFree()) {
            int publicAdCount = sharedPreferences.getInt("public_coins_" + day, 0);
            WdLog.loge("xiaomi-showAd--publicAdCount:" + publicAdCount);
            // -2 falls back to a default daily limit of 3
            if (limit == -2)
                limit = 3;
            if (publicAdCount < limit) {
                // With mListener null, the count is still spent and the method returns false.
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
            WdLog.loge("展示次数已达上限，激励广告展示失败-次数:" + adCount);
            // Reached only when not free and adCount is at or above a real limit; for example,
            // limit 2 with adCount 2 reports code "3".
            showMsg(false, "3");
        } else {
            if (mActivity.get() == null) {
                WdLog.loge("activity对象为空，激励广告展示失败");
                if (mListener != null)
                    mListener.onAdFailed("activity对象为空，激励广告展示失败");
                return false;
            }
            // canShow belongs to the wrapper; until it is true, every show fails here.
            if (!canShow) {
                WdLog.loge("数据还未请求到，激励广告展示失败");
                if (mListener != null)
                    mListener.onAdFailed("数据还未请求到，激励广告展示失败");
                return false;
            }
            if (isAdReady) {
                // The count is spent before show(), so a throwing show() still uses one up.
                sharedPreferences.edit().putInt(day, adCount + 1).apply();
                try {
                    WdLog.loge("RewardVideoAd.showAd方法调用成功");
                    // Success is reported before show() is called; if show() throws,
                    // showMsg(false, "2") follows as well.
                    showMsg(true, "1");
                    mIRewardVideoAdWorker.show();
                } catch (Exception e) {
                    WdLog.loge("RewardVideoAd.showAd方法调用失败");
                    showMsg(false, "2");
                    e.printStackTrace();
                }
            } else {
                loadAd();
                WdLog.loge("广告未准备好-次数:" + adCount);
                showMsg(false, "2");
            }
        }
        // Non-free shows also end here, so the return value is true only on the free path with a
        // listener; callers must use the listener callbacks to learn that a video played.
        return false;
    }

    @Override
    public void destroyAd(Activity activity) {
        if (null != mIRewardVideoAdWorker) {
            try {
                // Releases the worker; exceptions are printed and swallowed.
                mIRewardVideoAdWorker.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects constructor values; setters not called leave null or 0.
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

        public RewardManager build() {
            return new RewardManager(this);
        }
    }
}
