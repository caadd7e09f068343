/*
 * Drives the ads through the shared wrapper from WdManager.$() inside a Robolectric UWD4Mi
 * activity, with a local settings server on port 18080. Each test first calls a show method so its
 * wrapper exists, then starts the server and waits for the wrapper's canShow flag. It then checks
 * what the second call adds to the window and reports to a Recorder. Ad views are found as the
 * last child of the window's decor view.
 */
package com.tendcloud.wd.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tendcloud.wd.WdManager;
import com.tendcloud.wd.ad.AdWrapper;
import com.tendcloud.wd.listener.WDListener;
import com.tendcloud.wd.xiaomi.UWD4Mi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adsettings.AdSettingsServer;

/**
 * The game's ad calls through WdManager.$() on UWD4Mi, with the ad and ad settings stand-ins. Each
 * test's first call comes before the settings service answers (it answers from start()).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AdSettingsServer settings;
    private ActivityController<UWD4Mi> controller;
    private UWD4Mi activity;
    /**
     * The one singleton shared by all tests; the last test shows that destroying the activity
     * clears the banner and reward wrappers.
     */
    private final WdWrapper sdk = WdManager.$();
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, configured from the ad_settings.properties test resource
        // and started only after the first show call.
        settings = new AdSettingsServer(18080, "/ad", getClass().getResourceAsStream("/ad_settings.properties"));
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(UWD4Mi.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // One test destroys the activity itself, so don't destroy it twice.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
        // Stopping the server frees port 18080 for the next test.
        settings.stop();
    }

    @Test
    public void bannerShowsAtItsGravityAndSizeAndCloses() throws Exception {
        // The first call only creates the banner wrapper; the second, made after the settings have
        // arrived, shows it. Position 1 puts it at the top, centred.
        sdk.showBanner(activity, "banner1", "player", 1, -1, rec);
        settings.start();
        awaitSettings(sdk.mBannerWrapper);
        sdk.showBanner(activity, "banner1", "player", 1, -1, rec);

        FrameLayout container = lastChild(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // 320 × 50 dp, rounded the way DensityUtils does: at density 1.5 that is 480 × 75 px.
        assertEquals((int) (320 * density + 0.5f), params.width);
        assertEquals((int) (50 * density + 0.5f), params.height);
        container.getChildAt(0).performClick();
        // The banner uses the callbacks that carry no param.
        assertEquals(Arrays.asList("show", "click true"), rec.events);

        sdk.closeBanner();
        // closeBanner empties the container but leaves the container in the window.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialWaitsForSettingsThenShowsUpToTheDaysLimit() throws Exception {
        // the game allows 5 a day, the settings service 1 for this player
        assertFalse(sdk.showInterstitialAd(activity, "inter1", "daily1", 7, 5, rec));
        settings.start();
        awaitSettings(sdk.mInterstitialWrapper);
        // The service's limit of 1 overrides the game's 5, so this first show is the only one
        // allowed today.
        assertTrue(sdk.showInterstitialAd(activity, "inter1", "daily1", 7, 5, rec));
        View ad = lastChild(activity);
        // The click records the click and the close, and removes the ad from the window.
        ad.performClick();
        // The day's count is now at the limit, so the show is refused with code 3.
        assertFalse(sdk.showInterstitialAd(activity, "inter1", "daily1", 7, 5, rec));

        assertEquals(Arrays.asList("failed 数据还未请求到，插屏广告展示失败", "show 7", "msg true 7 1",
                "click true 7", "close", "msg false 7 3"), rec.events);
        assertTrue(ad.getParent() == null);
    }

    @Test
    public void onlyInterstitialTakesItsPlayersSettingsAndCarriesTheParam() throws Exception {
        // Limit -1 sets no cap from the game; the later refusal comes from the service's limit for
        // daily1.
        sdk.showInterstitialAd2(activity, "only1", "daily1", 9, -1, rec);
        settings.start();
        awaitSettings(sdk.mOnlyInterstitialWrapper);
        // Drop the first call's events so only the shown ad's sequence is checked.
        rec.events.clear();
        assertTrue(sdk.showInterstitialAd2(activity, "only1", "daily1", 9, -1, rec));
        lastChild(activity).performClick();
        assertFalse(sdk.showInterstitialAd2(activity, "only1", "daily1", 9, -1, rec));

        // This kind reports its close with the param, unlike the plain interstitial's "close".
        assertEquals(Arrays.asList("show 9", "msg true 9 1", "click true 9", "close 9", "msg false 9 3"), rec.events);
    }

    @Test
    public void finishedVideoIsTheReward() throws Exception {
        sdk.showReward(activity, "video1", "player", 3, -1, rec);
        settings.start();
        awaitSettings(sdk.mRewardWrapper);
        rec.events.clear();
        sdk.showReward(activity, "video1", "player", 3, -1, rec);

        // For a reward, the success message comes before the show, and the finished video arrives
        // as click true.
        assertEquals(Arrays.asList("msg true 3 1", "show 3", "click true 3", "close"), rec.events);
    }

    @Test
    public void rewardAfterItsActivityIsCollectedReportsTheFailure() throws Exception {
        sdk.showReward(activity, "video1", "player", 3, -1, rec);
        settings.start();
        awaitSettings(sdk.mRewardWrapper);
        // Clearing the wrapper's weak reference by reflection acts as if the activity had been
        // garbage-collected.
        Field held = AdWrapper.class.getDeclaredField("mActivity");
        held.setAccessible(true);
        ((Reference<?>) held.get(sdk.mRewardWrapper)).clear();
        rec.events.clear();

        // The show fails and reports through the param-less onAdFailed.
        assertFalse(sdk.showReward(activity, "video1", "player", 3, -1, rec));
        assertEquals(Arrays.asList("failed activity对象为空，激励广告展示失败"), rec.events);
    }

    @Test
    public void freeAdIsCreditedWithoutShowing() throws Exception {
        // The settings for openId "free" mark the ad as free, so the show is credited as a click
        // and nothing is displayed.
        sdk.showReward(activity, "video1", "free", 3, -1, rec);
        settings.start();
        awaitSettings(sdk.mRewardWrapper);
        rec.events.clear();

        assertTrue(sdk.showReward(activity, "video1", "free", 3, -1, rec));
        assertEquals(Arrays.asList("click true 3"), rec.events);
    }

    @Test
    public void destroyingTheActivityTearsTheAdsDown() throws Exception {
        // A banner and a reward are both created before the activity is destroyed.
        sdk.showBanner(activity, "banner1", "player", 0, -1, rec);
        settings.start();
        awaitSettings(sdk.mBannerWrapper);
        sdk.showBanner(activity, "banner1", "player", 0, -1, rec);
        sdk.showReward(activity, "video1", "player", 3, -1, rec);
        FrameLayout banner = lastChild(activity);
        assertEquals(1, banner.getChildCount());

        // Destroying runs UWD4Mi's teardown, which has to empty the banner and clear both wrapper
        // fields.
        controller.destroy();

        assertEquals(0, banner.getChildCount());
        assertNull(sdk.mBannerWrapper);
        assertNull(sdk.mRewardWrapper);
    }

    /**
     * The ads add their views last to the decor view; the cast trusts the type the caller asks
     * for.
     */
    private static <T extends View> T lastChild(UWD4Mi activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        @SuppressWarnings("unchecked")
        T child = (T) decor.getChildAt(decor.getChildCount() - 1);
        return child;
    }

    private static void awaitSettings(AdWrapper ad) throws InterruptedException {
        // Polls every 10 ms up to 500 times, so a wrapper gets about 5 seconds to receive its
        // settings.
        for (int i = 0; i < 500 && !ad.canShow; i++) {
            Thread.sleep(10);
        }
        assertTrue(ad.canShow);
    }

    /**
     * Each callback becomes one text line so a test can compare the whole order. The overloads
     * that take a param add it to the line, which tells which overload an ad used.
     */
    private static class Recorder extends WDListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onShowMsg(boolean showSuccess, int param, String msg) {
            events.add("msg " + showSuccess + " " + param + " " + msg);
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdShow(int param) {
            events.add("show " + param);
        }

        @Override
        public void onAdClick(boolean success) {
            events.add("click " + success);
        }

        @Override
        public void onAdClick(boolean success, int param) {
            events.add("click " + success + " " + param);
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdClose(int param) {
            events.add("close " + param);
        }

        @Override
        public void onAdFailed(String msg) {
            events.add("failed " + msg);
        }

        @Override
        public void onAdFailed(int param, String msg) {
            events.add("failed " + param + " " + msg);
        }
    }
}
