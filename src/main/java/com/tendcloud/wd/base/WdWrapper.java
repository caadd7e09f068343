/*
 * Holds the SDK state the game reaches through WdManager.$(): the Application from init, the
 * listeners from initAdSDK and initPay, and one wrapper for each of the four ad kinds. Each show
 * call creates its wrapper through the channel's factory method on first use and then calls
 * showAd. The matching destroy call tears the wrapper down and clears its field, so the next show
 * builds a fresh one. init has to run before any wrapper fetches its settings, because
 * WdUtils.newAdBean reads the service address through mContext. The channel subclass supplies
 * permissions, SDK start-up, the wrapper factories, the lifecycle hooks, the market jump and
 * payment.
 */
package com.tendcloud.wd.base;

import android.app.Activity;
import android.app.Application;

import com.tendcloud.wd.ad.BannerWrapper;
import com.tendcloud.wd.ad.InterstitialWrapper;
import com.tendcloud.wd.ad.OnlyInterstitialWrapper;
import com.tendcloud.wd.ad.RewardWrapper;
import com.tendcloud.wd.grant.PermissionsResultAction;
import com.tendcloud.wd.listener.WDListener;
import com.tendcloud.wd.listener.WPayListener;
import com.tendcloud.wd.util.WdLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * What the game calls through WdManager.$(); each channel fills in the SDK-specific parts.
 */
public abstract class WdWrapper {
    /**
     * The Application, kept by init; WdUtils reads the app's settings through it.
     */
    public Reference<Application> mContext;
    /**
     * Kept by initAdSDK for the SDK's own messages; the show calls pass their own listener to the
     * wrappers they create.
     */
    protected WDListener _Listener;
    protected boolean hasInitAdSDK;
    protected WPayListener mWPayListener;

    /**
     * Each of these is null until its first show call and again after its destroy call. While one
     * is set, later show calls reuse it and ignore their own ids, limit and listener.
     */
    protected BannerWrapper mBannerWrapper;
    protected InterstitialWrapper mInterstitialWrapper;
    protected OnlyInterstitialWrapper mOnlyInterstitialWrapper;
    protected RewardWrapper mRewardWrapper;

    /**
     * Told the outcome of the SDK's own permission request (getPermissions).
     */
    protected PermissionsResultAction mPermission = new PermissionsResultAction() {
        @Override
        public void onGranted() {
            // The base action only logs the outcome; a denial changes nothing else here.
            WdLog.loge("permissions granted");
        }

        @Override
        public void onDenied(String permission) {
            WdLog.loge("permission denied: " + permission);
        }
    };

    /**
     * The base version only keeps a weak reference, so this singleton does not hold the
     * Application alive.
     */
    public void init(Application context, boolean debug) {
        mContext = new WeakReference<>(context);
    }

    /**
     * Keeps the listener, asks for the permissions when requestPermissions is true, then inits the
     * ad SDK, which reports to the listener through onShowMsg.
     */
    public void initAdSDK(Activity activity, boolean requestPermissions, WDListener listener) {
        // Stored first so the listener is in place when initSDK runs.
        _Listener = listener;
        if (requestPermissions) {
            getPermissions(activity);
        }
        initSDK();
    }

    public void initPay(WPayListener listener) {
        mWPayListener = listener;
    }

    // ===========================================================
    // The game's ad calls: each creates its ad once, then shows it.
    // ===========================================================

    public boolean showBanner(Activity activity, String adId, String openId, int gravity, int limit, WDListener listener) {
        // The wrapper is created with the first call's ids, gravity, limit and listener. showAd
        // then runs on every call, the first one included, even before the settings have arrived.
        if (mBannerWrapper == null) {
            mBannerWrapper = getBannerWrapper(activity, adId, openId, gravity, limit, listener);
        }
        return mBannerWrapper.showAd();
    }

    public void closeBanner() {
        if (mBannerWrapper != null) {
            mBannerWrapper.closeBanner();
        }
    }

    public boolean showInterstitialAd(Activity activity, String adId, String openId, int param, int limit, WDListener listener) {
        if (mInterstitialWrapper == null) {
            mInterstitialWrapper = getInterstitialWrapper(activity, adId, openId, param, limit, listener);
        }
        return mInterstitialWrapper.showAd();
    }

    public boolean showInterstitialAd2(Activity activity, String adId, String openId, int param, int limit, WDListener listener) {
        if (mOnlyInterstitialWrapper == null) {
            // Unlike the other factories, this one takes no listener. The listener is therefore
            // set, and initAD called, here, once, when the wrapper is created.
            mOnlyInterstitialWrapper = getOnlyInterstitialWrapper(activity, adId, openId, param, limit);
            mOnlyInterstitialWrapper.setAdListener(listener);
            mOnlyInterstitialWrapper.initAD();
        }
        return mOnlyInterstitialWrapper.showAd();
    }

    public boolean showReward(Activity activity, String adId, String openId, int param, int limit, WDListener listener) {
        if (mRewardWrapper == null) {
            mRewardWrapper = getRewardWrapper(activity, adId, openId, param, limit, listener);
        }
        return mRewardWrapper.showAd();
    }

    /**
     * Clearing the field after destroyAd makes the next showBanner build a new wrapper. The
     * destroy methods do nothing when that kind has never been shown.
     */
    public void onBannerDestroy(Activity activity) {
        if (mBannerWrapper != null) {
            mBannerWrapper.destroyAd(activity);
            mBannerWrapper = null;
        }
    }

    public void onInterstitialAdDestroy(Activity activity) {
        if (mInterstitialWrapper != null) {
            mInterstitialWrapper.destroyAd(activity);
            mInterstitialWrapper = null;
        }
    }

    public void onInterstitialAd2Destroy(Activity activity) {
        if (mOnlyInterstitialWrapper != null) {
            mOnlyInterstitialWrapper.destroyAd(activity);
            mOnlyInterstitialWrapper = null;
        }
    }

    public void onRewardDestroy(Activity activity) {
        if (mRewardWrapper != null) {
            mRewardWrapper.destroyAd(activity);
            mRewardWrapper = null;
        }
    }

    // ===========================================================
    // The channel's part
    // ===========================================================

    protected abstract void getPermissions(Activity activity);

    public abstract String[] getPermissionsArrays();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void initSDK();

    public abstract InterstitialWrapper getInterstitialWrapper(Activity act, String adId, String openId, int param, int limit, WDListener listener);

    public abstract OnlyInterstitialWrapper getOnlyInterstitialWrapper(Activity act, String adId, String openId, int param, int limit);

    public abstract BannerWrapper getBannerWrapper(Activity act, String adId, String openId, int gravity, int limit, WDListener listener);

    public abstract RewardWrapper getRewardWrapper(Activity act, String adId, String openId, int param, int limit, WDListener listener);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onQuitGame(Activity activity);

    public abstract void jump2Market();

    public abstract void pay(Activity activity, String name, String desc, int amount, int param);
}
