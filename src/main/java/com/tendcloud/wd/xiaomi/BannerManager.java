/*
 * Places a Mimo SDK banner in a FrameLayout that the constructor sizes from the banner_size
 * meta-data and attaches to the activity's decor view. Each showAd call checks a per-day count
 * kept in the wd_share preferences. It then recycles any previous worker, builds a new one through
 * initAD and calls loadAndShow, so loading and showing happen in one step. Free ads are not
 * displayed; they are credited through the listener instead. The worker's callbacks are forwarded
 * to mListener, and removeBanner and destroyAd recycle the worker and drop the reference.
 */
package com.tendcloud.wd.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.tendcloud.wd.ad.BannerWrapper;
import com.tendcloud.wd.util.WdLog;
import com.tendcloud.wd.util.WdUtils;
import com.tendcloud.wd.xiaomi.util.DensityUtils;
import com.xiaomi.ad.common.pojo.AdType;

public class BannerManager extends BannerWrapper {
    private IAdWorker mBannerAd;
    private FrameLayout mBannerContainer;
    /**
     * Banner size in dp, replaced by initSize when the banner_size meta-data parses. A width equal
     * to MATCH_PARENT makes the constructor stretch the banner across the full width.
     */
    protected int mWidth = 300;
    protected int mHeight = 60;
    /**
     * Same value as ViewGroup.LayoutParams.MATCH_PARENT, so it both flags full width in mWidth and
     * is passed straight to the layout params.
     */
    private static final int MATCH_PARENT = -1;

    /**
     * Collects the constructor arguments; fields never set keep Java defaults (null or 0) and are
     * passed on unchanged.
     */
    public static class Builder {
        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;
        private int gravity;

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

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public BannerManager build() {
            return new BannerManager(this);
        }
    }


    public BannerManager(Builder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.limit, builder.param, builder.gravity);
    }

    protected BannerManager(Activity activity, String adId, String openId, int limit, int param, int gravity) {
        // init runs before initSize because initSize reads mActivity. initSize must finish before
        // the layout params below read mWidth and mHeight.
        init(activity, adId, openId, limit, param, gravity);
        initSize();

        mBannerContainer = new FrameLayout(activity);

        //Gravity
        FrameLayout.LayoutParams layoutParams = null;
        Context applicationContext = mActivity.get().getApplicationContext();
        // Example: banner_size "-1*50" gives a width of MATCH_PARENT and a height of dp2px(50);
        // "320*50" converts both sides from dp to pixels.
        if (mWidth == MATCH_PARENT) {
            WdLog.loge("---banner 宽度全屏");
            layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, DensityUtils.dp2px(applicationContext, mHeight));
        } else {
            WdLog.loge("---banner 宽度自定义");
            layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(applicationContext, mWidth), DensityUtils.dp2px(applicationContext, mHeight));
        }

        layoutParams.gravity = mGravity;
        mBannerContainer.setLayoutParams(layoutParams);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Attached once for the lifetime of this manager; removeBanner only clears its children,
        // so later shows reuse the same container.
        decorView.addView(mBannerContainer);
    }


    /**
     * Reads banner_size in the form "W*H" in dp, e.g. "300*60" becomes width 300 and height 60. An
     * empty value or one without '*' leaves the defaults in place. Parts that are not integers
     * make parseInt throw NumberFormatException out of the constructor.
     */
    private void initSize(){
        String bannerSize = WdUtils.getMETA_Data(mActivity.get(), "banner_size");
        if(TextUtils.isEmpty(bannerSize)){
            WdLog.loge("---bannerSize is empty");
        }else{
            if(!bannerSize.contains("*")){
                WdLog.loge("---\"banner_size\" in AndroidManifest.xml file is incorrectly configured: do not contain '*'.");
            }else{
                // The '*' is escaped because split takes a regular expression; anything after a
                // second '*' is ignored, since only the first two parts are read.
                String[] split = bannerSize.split("\\*");
                mWidth = Integer.parseInt(split[0]);
                mHeight = Integer.parseInt(split[1]);
            }
        }
        WdLog.loge("Banner 尺寸 width:"+mWidth+"---height:"+mHeight);
    }

    /**
     * Shows a banner if today's show count is below the limit; free ads are
     * credited through the click callback instead of being shown.
     */
    @Override
    public boolean showAd() {
        // Per-day key of the form <day>_banner_<param>, so each param has its own show count. The
        // free-ad counter below prefixes it with public_coins_ to keep a separate tally.
        String current_day = WdUtils.getCurrentDay() + "_banner_" + mParam;
        SharedPreferences share = mContext.getSharedPreferences("wd_share", Context.MODE_PRIVATE);
        int showTimes = share.getInt(current_day, 0);
        int limit = this.mAdBean.getLimit();
        if(this.mAdBean.isFree()){
            int publicAdCount = share.getInt("public_coins_"+current_day,0);
            // For free ads a limit of -2 becomes 3. With stored counts 0, 1 and 2, three credits
            // are granted, and the fourth call goes to the else branch.
            if(limit == -2){
                limit = 3;
            }
            if(publicAdCount < limit){
                //未达到上限，免费广告补贴
                share.edit().putInt("public_coins_" + current_day, publicAdCount + 1).apply();
                if(mListener != null){
                    mListener.onAdClick(true);
                    return true;
                }
                return false;
            }else{
                showMsg(false, "3");
                return false;
            }
        }
        // A limit of -1 lifts the daily cap; any other limit is compared with the stored count,
        // e.g. limit 5 with showTimes 5 skips the block and returns false.
        if (showTimes < limit || limit == -1) {
            Activity activity = mActivity.get();
            if (activity == null) {
                WdLog.loge("activity对象为空，Banner广告展示失败");
                showMsg(false, "activity对象为空，Banner广告初始化失败");
                return false;
            }
            if(!canShow){
                WdLog.loge("数据还未请求到，Banner广告展示失败");
                showMsg(false, "数据还未请求到，Banner广告展示失败");
                return false;
            }
            // The count rises before the load starts, so a load that later fails through
            // onAdFailed still uses up one of the day's shows.
            share.edit().putInt(current_day, showTimes + 1).apply();
            WdLog.loge("BannerAd.showAd方法调用成功");

            // The old worker is recycled and the container emptied before a new worker is built,
            // so only one banner lives in the container at a time.
            removeBanner();
            initAD();
            if (mBannerAd == null) {
                WdLog.loge("BannerAd广告加载失败，BannerAd为空");
                return false;
            }
            if (TextUtils.isEmpty(mAdId)) {
                WdLog.loge("BannerAd广告加载失败，mAdId为空");
                return false;
            }
            try {
                // loadAndShow fetches and displays in one call. The outcome arrives later through
                // onAdPresent or onAdFailed, and this path returns false either way.
                mBannerAd.loadAndShow(mAdId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public void initAD() {
        try {
            // Each call replaces mBannerAd with a new worker bound to mBannerContainer; showAd
            // recycles the previous worker through removeBanner first.
            mBannerAd = AdWorkerFactory.getAdWorker(mActivity.get(), mBannerContainer, new MimoAdListener() {
                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdPresent() {
                    if (mListener != null) {
                        mListener.onAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mListener != null) {
                        mListener.onAdClick(true);
                    }
                }

                @Override
                public void onAdDismissed() {
                    if (mListener != null) {
                        mListener.onAdClose();
                    }
                }

                @Override
                public void onAdFailed(String message) {
                    // Readiness is cleared, but loadAd is empty in this class, so the next attempt
                    // only comes from a later showAd.
                    isAdReady = false;
                    loadAd();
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
            }, AdType.AD_BANNER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd() {
        //banner is loaded together with showing via loadAndShow in showAd
    }

    @Override
    public void destroyAd(Activity activity) {
        // Recycles and nulls the worker so a later removeBanner or destroyAd does not recycle it
        // again; the container stays attached to the decor view.
        if (mBannerAd != null) {
            try {
                mBannerAd.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBannerAd = null;
        }
    }

    @Override
    public void showMsg(boolean forReal, String reason) {

    }

    @Override
    public void closeBanner() {
        removeBanner();
    }

    public void removeBanner(){
        // Views are cleared before recycling, so the container stops showing the old banner even
        // if recycle throws.
        mBannerContainer.removeAllViews();
        if (mBannerAd != null) {
            try {
                mBannerAd.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBannerAd = null;
        }
    }

}
