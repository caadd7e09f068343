/*
 * Adapts the WdWrapper base to HyDJ for payments and to MimoSdk for ads. init reads an app id and
 * key from manifest meta-data and initializes HyDJ; initSDK later reads the id again, initializes
 * MimoSdk, sets hasInitAdSDK and reports the outcome through _Listener. The ad getters configure
 * manager builders, attach the caller's listener and start loading. pay parses a billing
 * descriptor and shows a PayDialog. The user's choice becomes a Purchase routed to one of three
 * HyDJ pay calls, whose callbacks report to mWPayListener and dismiss the shared mPayDialog on
 * success; pay requires mWPayListener to be set beforehand.
 */
package com.tendcloud.wd.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.tendcloud.wd.ad.BannerWrapper;
import com.tendcloud.wd.ad.InterstitialWrapper;
import com.tendcloud.wd.ad.OnlyInterstitialWrapper;
import com.tendcloud.wd.ad.RewardWrapper;
import com.tendcloud.wd.base.WdWrapper;
import com.tendcloud.wd.grant.PermissionsManager;
import com.tendcloud.wd.listener.WDListener;
import com.tendcloud.wd.util.AppMarketUtils;
import com.tendcloud.wd.util.WdLog;
import com.tendcloud.wd.util.WdUtils;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;
import com.xiaomi.hy.dj.PayResultCallback;
import com.xiaomi.hy.dj.purchase.Purchase;
import com.xiaomi.hy.dj.purchase.RepeatPurchase;
import com.xiaomi.hy.dj.purchase.UnrepeatPurchase;

public class WdSDKWrapper extends WdWrapper {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String APP_KEY = "fake_app_key";
    private static final String APP_TOKEN = "fake_app_token";

    /**
     * Payment type codes that PayDialog hands back in onPay; the switch in pay maps each to a HyDJ
     * pay call, and PAY_NONE or any other value only shows an error toast.
     */
    public static final int PAY_NONE = 0;
    public static final int PAY_ALI = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_QQ = 3;

    // ===========================================================
    // Fields
    // ===========================================================

    private PayDialog mPayDialog;
    private int mPayType = PAY_NONE;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void getPermissions(Activity activity) {
        try {
            WdLog.loge("WdSDKWrapper--getPermissions");
            // mPermission is the result handler held by the base class, and any exception from the
            // request is logged instead of propagated.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, getPermissionsArrays(), mPermission);
        } catch (Exception e) {
            WdLog.loge("getPermissions", e);
        }
    }

    @Override
    public String[] getPermissionsArrays() {
        // A new array on each call, so callers cannot change the list that later calls return.
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void init(Application context, boolean debug) {
        super.init(context, debug);

        // Both values are expected in "prefix=value" form. Only the presence of '=' is checked;
        // the text before it is ignored.
        String appIdStr = WdUtils.getMETA_Data(context, "xiaomi_app_id");
        String appkeyStr = WdUtils.getMETA_Data(context, "xiaomi_app_key");

        if (!appIdStr.contains("=")) {
            WdLog.loge("xiaomi_app_id 格式错误，必须以'id='开头");
            return;
        }

        if (!appkeyStr.contains("=")) {
            WdLog.loge("xiaomi_app_key 格式错误，必须以'key='开头");
            return;
        }

        // The value starts after the first '=', so "key=ab=c" yields "ab=c" and "id=" yields an
        // empty string.
        String appId = appIdStr.substring(appIdStr.indexOf("=") + 1);
        String appKey = appkeyStr.substring(appkeyStr.indexOf("=") + 1);
        WdLog.loge("app_id:" + appId);
        // The init outcome is only logged; nothing here records whether HyDJ is ready, so a later
        // pay is attempted either way.
        HyDJ.init(context, appId, appKey, new InitCallback() {
            @Override
            public void onInitCompleted() {
                WdLog.loge("init---onInitCompleted");
            }

            @Override
            public void onInitFail(String message) {
                WdLog.loge("init---onInitFail:" + message);
            }
        });
    }

    @Override
    public void initSDK() {

        // The id is parsed again the same way as in init, so both SDKs receive the same value.
        String appIdStr = WdUtils.getMETA_Data(mContext.get(), "xiaomi_app_id");
        if (!appIdStr.contains("=")) {
            WdLog.loge("xiaomi_app_id 格式错误，必须以'id='开头");
            return;
        }
        String appId = appIdStr.substring(appIdStr.indexOf("=") + 1);
        // Only the exact string "true" enables debug mode; anything else, including a missing
        // value, leaves it off.
        final String miDebug = WdUtils.getMETA_Data(mContext.get(), "xiaomi_debug_enable");
        // An id such as "id=" passes the '=' check but parses to an empty string and ends up in
        // the failure branch below.
        if (!TextUtils.isEmpty(appId)) {
            // The self-update feature is turned off before init is called.
            MimoSdk.setEnableUpdate(false);
            MimoSdk.init(mContext.get(),
                    appId,
                    APP_KEY,
                    APP_TOKEN,
                    new IMimoSdkListener() {
                        @Override
                        public void onSdkInitSuccess() {
                            // The debug and stage switches are applied only after a successful
                            // init.
                            if (TextUtils.equals(miDebug, "true")) {
                                MimoSdk.setDebugOn();
                                MimoSdk.setStageOn();
                            }
                            // This flag is set only in the success path, so a failed init leaves
                            // it unchanged.
                            hasInitAdSDK = true;
                            if (_Listener != null) {
                                _Listener.onShowMsg(true, -1, "");
                            }
                            WdLog.loge("xiaomi SDK初始化成功，AppId：" + appId);
                        }

                        @Override
                        public void onSdkInitFailed() {
                            if (_Listener != null) {
                                _Listener.onShowMsg(false, -1, "---onSdkInitFailed");
                            }
                            WdLog.loge("xiaomi SDK初始化失败---onSdkInitFailed");
                        }
                    });
        } else {
            // Reports the empty id with showSuccess false and param -1, the same shape as the SDK
            // failure callback.
            if (_Listener != null) {
                _Listener.onShowMsg(false, -1, "请检查AndroidManifest.xml文件中的xiaomi_Appid标签元素");
            }
            WdLog.loge("xiaomi SDK初始化失败，AppId为空，请检查AndroidManifest.xml文件中的xiaomi_Appid标签元素");
        }
    }

    @Override
    public InterstitialWrapper getInterstitialWrapper(Activity act, String adId, String openId, int param, int limit, WDListener listener) {
        InterstitialManager.Builder builder = new InterstitialManager.Builder().setContext(act).setAdId(adId).setLimit(limit).setParam(param);
        // A missing openId is only logged; the ad is still built without one.
        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            WdLog.loge("请设置openId");
        }
        InterstitialWrapper wrapper = builder.build();
        wrapper.setAdListener(listener);
        // The listener is attached before initAD so that it is already in place when loading
        // starts.
        wrapper.initAD();
        return wrapper;
    }

    @Override
    public OnlyInterstitialWrapper getOnlyInterstitialWrapper(Activity act, String adId, String openId, int param, int limit) {
        OnlyInterstitialManager.Builder builder = new OnlyInterstitialManager.Builder().setContext(act).setAdId(adId).setLimit(limit).setParam(param);
        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            WdLog.loge("请设置openId");
        }
        // Unlike the other getters, this returns the wrapper as built: no listener is attached and
        // initAD is not called here.
        return builder.build();
    }


    @Override
    public BannerWrapper getBannerWrapper(Activity act, String adId, String openId, int gravity, int limit, WDListener listener) {
        // The integer gravity is converted through WdUtils.getGravity, and banners take no param,
        // unlike the other ad types.
        BannerManager.Builder builder = new BannerManager.Builder().setContext(act).setAdId(adId).setLimit(limit).setGravity(WdUtils.getGravity(gravity));
        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            WdLog.loge("请设置openId");
        }
        BannerWrapper wrapper = builder.build();
        wrapper.setAdListener(listener);
        wrapper.initAD();
        return wrapper;
    }

    @Override
    public RewardWrapper getRewardWrapper(Activity act, String adId, String openId, int param, int limit, WDListener listener) {
        RewardManager.Builder builder = new RewardManager.Builder().setContext(act).setAdId(adId).setLimit(limit).setParam(param);
        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            WdLog.loge("请设置openId");
        }
        RewardWrapper wrapper = builder.build();
        wrapper.setAdListener(listener);
        wrapper.initAD();
        return wrapper;
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Tears down every ad type in turn through the base-class helpers.
        onBannerDestroy(activity);
        onInterstitialAdDestroy(activity);
        onInterstitialAd2Destroy(activity);
        onRewardDestroy(activity);
    }

    @Override
    public void onQuitGame(Activity activity) {

    }

    @Override
    public void jump2Market() {
        // Opens the store page for this app's own package name.
        AppMarketUtils.toXiaoMiMarket(mContext.get(), mContext.get().getPackageName());
    }

    @Override
    public void pay(final Activity activity, String name, String desc, int amount, int param) {
        WdLog.loge("---pay---name:" + name + ", desc:" + desc + ", amount:" + amount + ", param:" + param);
        // The three checks run in order, and each one throws NullPointerException, so invalid
        // input stops pay before any dialog is shown.
        if (mWPayListener == null) {
            throw new NullPointerException("没有调用支付的初始化方法");
        }

        if (!desc.contains("*")) {
            throw new NullPointerException("计费点参数格式错误");
        }

        // The descriptor is "type*chargeCode". For example, "N*gold100" gives billingType "N" and
        // billingName "gold100".
        String[] billings = desc.split("\\*");
        final String billingType = billings[0];
        // "Y" builds a RepeatPurchase and "N" builds an UnrepeatPurchase; any other type is
        // rejected.
        if (!TextUtils.equals(billingType, "Y") && !TextUtils.equals(billingType, "N")) {
            throw new NullPointerException("计费点参数是否可消耗配置错误");
        }
        final String billingName = billings[1];
        // The new dialog replaces any earlier one in mPayDialog, which the pay callbacks later
        // dismiss.
        mPayDialog = new PayDialog(activity, new PayDialog.DialogPayListener() {
            @Override
            public void onPay(int type, String productName, int amount, int param) {
                WdLog.loge("---onPay---type:" + type + ", productName:" + productName + ", amount:" + amount + ", param" + param);
                Purchase purchase;
                // Both branches set the same order id and charge code; only the Purchase subtype
                // differs.
                if (TextUtils.equals(billingType, "Y")) {
                    purchase = new RepeatPurchase();
                    // The order id is the current time in milliseconds as a decimal string.
                    purchase.setCpOrderId(System.currentTimeMillis() + "");
                    ((RepeatPurchase) purchase).setChargeCode(billingName);
                } else {
                    purchase = new UnrepeatPurchase();
                    purchase.setCpOrderId(System.currentTimeMillis() + "");
                    ((UnrepeatPurchase) purchase).setChargeCode(billingName);
                }
                // The param used here is the one the dialog hands back, which setPayInfo supplied
                // from the caller.
                switch (type) {
                    case PAY_ALI:
                        aliPay(activity, purchase, param);
                        break;
                    case PAY_WECHAT:
                        wxPay(activity, purchase, param);
                        break;
                    case PAY_QQ:
                        qqPay(activity, purchase, param);
                        break;
                    // No purchase is sent for an unknown type, and the dialog stays open.
                    case PAY_NONE:
                    default:
                        Toast.makeText(activity, "支付方式异常", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        // The dialog must receive its name, amount and param before it is shown, because onPay
        // receives them from the dialog.
        mPayDialog.setPayInfo(name, amount, param);
        mPayDialog.show();
    }

    /**
     * Sends the purchase through HyDJ's aliPay and forwards the result to mWPayListener tagged
     * with param, so the caller can match the result to its request.
     */
    private void aliPay(final Activity activity, Purchase purchase, final int param) {
        WdLog.loge("---aliPay---param:" + param);
        HyDJ.getInstance().aliPay(activity, purchase, new PayResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                WdLog.loge("---onError:" + param + ", code:" + errorCode + ", msg:" + errorMsg);
                // On error, the dialog is left open so the user can choose another payment method.
                Toast.makeText(activity, errorMsg + ":" + errorCode, Toast.LENGTH_LONG).show();
                mWPayListener.payFailed(param, "支付失败---code:" + errorCode + ", msg:" + errorMsg);
            }

            @Override
            public void onSuccess(String cpOrderId) {
                // This dismisses the dialog kept in mPayDialog, which is the one the latest pay
                // call created.
                mPayDialog.dismiss();
                WdLog.loge("---onSuccess:" + param + ", cpOrderId:" + cpOrderId);
                Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                mWPayListener.paySuccess(param, "支付成功---cpOrderId:" + cpOrderId);
            }
        });
    }

    /**
     * Works the same way as aliPay but sends the purchase through HyDJ's wxPay.
     */
    private void wxPay(final Activity activity, Purchase purchase, final int param) {
        WdLog.loge("---wxPay---param:" + param);
        HyDJ.getInstance().wxPay(activity, purchase, new PayResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                WdLog.loge("---onError:" + param + ", code:" + errorCode + ", msg:" + errorMsg);
                Toast.makeText(activity, errorMsg + ":" + errorCode, Toast.LENGTH_LONG).show();
                mWPayListener.payFailed(param, "支付失败---code:" + errorCode + ", msg:" + errorMsg);
            }

            @Override
            public void onSuccess(String cpOrderId) {
                mPayDialog.dismiss();
                WdLog.loge("---onSuccess:" + param + ", cpOrderId:" + cpOrderId);
                Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                mWPayListener.paySuccess(param, "支付成功---cpOrderId:" + cpOrderId);
            }
        });
    }

    /**
     * Works the same way as aliPay but sends the purchase through HyDJ's qqPay.
     */
    private void qqPay(final Activity activity, Purchase purchase, final int param) {
        WdLog.loge("---qqPay---param:" + param);
        HyDJ.getInstance().qqPay(activity, purchase, new PayResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                WdLog.loge("---onError:" + param + ", code:" + errorCode + ", msg:" + errorMsg);
                Toast.makeText(activity, errorMsg + ":" + errorCode, Toast.LENGTH_LONG).show();
                mWPayListener.payFailed(param, "支付失败---code:" + errorCode + ", msg:" + errorMsg);
            }

            @Override
            public void onSuccess(String cpOrderId) {
                mPayDialog.dismiss();
                WdLog.loge("---onSuccess:" + param + ", cpOrderId:" + cpOrderId);
                Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                mWPayListener.paySuccess(param, "支付成功---cpOrderId:" + cpOrderId);
            }
        });
    }

}
