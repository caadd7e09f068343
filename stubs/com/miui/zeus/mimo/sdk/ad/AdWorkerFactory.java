/*
 * Imitates the Xiaomi ad worker factory without any ad network. A load with a non-empty id reports
 * loaded at once. A shown banner or interstitial is a plain coloured label added to the container.
 * A rewarded video starts, completes and is dismissed in one call with no view. A recycled worker
 * throws on load or show.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Stand-in for the Xiaomi ad SDK's worker factory (outside code). No ad is fetched: a load with
 * an ad id succeeds at once (an empty id fails), a shown banner or interstitial is a plain
 * labelled view in the given container, and a tap on it is a click that also closes an
 * interstitial. A video has no view: it starts, completes and closes at once. A recycled worker
 * is released for good: loading or showing it throws.
 */
public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new Worker(context, container, listener, type, null);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String adId, AdType type) {
        return new Worker(context, null, null, type, adId);
    }

    private static class Worker implements IAdWorker, IRewardVideoAdWorker {
        private final Context mContext;
        private final ViewGroup mContainer;
        private final AdType mType;
        private final String mVideoAdId;
        private MimoAdListener mListener;
        private boolean mLoaded;
        private boolean mRecycled;
        private View mView;

        Worker(Context context, ViewGroup container, MimoAdListener listener, AdType type, String videoAdId) {
            mContext = context;
            mContainer = container;
            mListener = listener;
            mType = type;
            mVideoAdId = videoAdId;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            mListener = listener;
        }

        @Override
        public void load() {
            load(mVideoAdId);
        }

        @Override
        public void load(String adId) {
            checkNotRecycled();
            mLoaded = !TextUtils.isEmpty(adId);
            if (mLoaded) {
                mListener.onAdLoaded(1);
            } else {
                mListener.onAdFailed("empty ad id");
            }
        }

        @Override
        public boolean isReady() {
            return mLoaded;
        }

        @Override
        public void loadAndShow(String adId) {
            load(adId);
            show();
        }

        @Override
        public void show() {
            checkNotRecycled();
            if (!mLoaded) {
                return;
            }
            mLoaded = false;
            mListener.onAdPresent();
            if (mType == AdType.AD_REWARDED_VIDEO) {
                MimoRewardVideoListener videoListener = (MimoRewardVideoListener) mListener;
                videoListener.onVideoStart();
                videoListener.onVideoComplete();
                mListener.onAdDismissed();
                return;
            }
            TextView view = new TextView(mContext);
            view.setText(mType == AdType.AD_BANNER ? "Banner AD" : "Interstitial AD");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(mType == AdType.AD_BANNER ? Color.rgb(230, 81, 0) : Color.rgb(21, 101, 192));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAdClick();
                    if (mType == AdType.AD_INTERSTITIAL) {
                        removeView();
                        mListener.onAdDismissed();
                    }
                }
            });
            mView = view;
            mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void recycle() {
            removeView();
            mLoaded = false;
            mRecycled = true;
        }

        private void checkNotRecycled() {
            if (mRecycled) {
                throw new IllegalStateException("worker recycled");
            }
        }

        private void removeView() {
            if (mView != null) {
                mContainer.removeView(mView);
                mView = null;
            }
        }
    }
}
