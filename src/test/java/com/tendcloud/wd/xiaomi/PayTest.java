/*
 * Runs the Xiaomi payment dialog and market jump through WdManager.$() under Robolectric, with the
 * HyDJ singleton replaced by a recording subclass. setUp swaps the singleton in by reflection,
 * builds a UWD4Mi activity and registers a pay listener that appends to results; tearDown puts the
 * saved singleton back. Each pay test reads the newest dialog, clicks its views and then checks
 * which HyDJ channel methods ran, which Purchase they got, what the listener heard and whether the
 * dialog is still shown.
 */
package com.tendcloud.wd.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tendcloud.wd.WdManager;
import com.tendcloud.wd.base.WdWrapper;
import com.tendcloud.wd.listener.WPayListener;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.PayResultCallback;
import com.xiaomi.hy.dj.purchase.Purchase;
import com.xiaomi.hy.dj.purchase.RepeatPurchase;
import com.xiaomi.hy.dj.purchase.UnrepeatPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pay and market through WdManager.$(), with the payment stand-in recorded (and paid, here only). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final WdWrapper sdk = WdManager.$();
    private final List<String> results = new ArrayList<>();
    /**
     * Installed as HyDJ.getInstance() for each test; its paid flag decides between onSuccess and
     * the unpaid error.
     */
    private final RecordingHyDJ payment = new RecordingHyDJ();
    private HyDJ standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can restore it; the swap writes a static field, so it outlives the test
        // instance.
        standIn = HyDJ.getInstance();
        setHyDJ(payment);
        activity = Robolectric.buildActivity(UWD4Mi.class).setup().get();
        // Listener calls turn into strings, so tests can assert on their order and content, e.g.
        // "failed 7 …" for param 7.
        sdk.initPay(new WPayListener() {
            @Override
            public void paySuccess(int param, String msg) {
                results.add("success " + param);
            }

            @Override
            public void payFailed(int param, String msg) {
                results.add("failed " + param + " " + msg);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        setHyDJ(standIn);
    }

    @Test
    public void unpaidReportsFailureAndKeepsTheDialogForAnotherChannel() {
        // As the assertions below show, the prefix before "*" picks the purchase kind ("Y" gives
        // RepeatPurchase, "N" gives UnrepeatPurchase) and the rest is the charge code; the amount
        // 100 is shown as ￥1.00.
        sdk.pay(activity, "Coins", "Y*coin10", 100, 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Coins", text(dialog, R.id.tv_product_name));
        assertEquals("￥1.00", text(dialog, R.id.tv_amount));

        // A confirm before any channel is chosen pays through aliPay; picking the WeChat radio
        // button switches the next confirm to wxPay.
        dialog.findViewById(R.id.btn_pay_confirm).performClick();
        dialog.findViewById(R.id.rbtn_wechat).performClick();
        dialog.findViewById(R.id.btn_pay_confirm).performClick();

        assertEquals(Arrays.asList("aliPay", "wxPay"), payment.channels);
        assertTrue(payment.purchase instanceof RepeatPurchase);
        assertEquals("coin10", payment.purchase.getChargeCode());
        // Index 1 is the wxPay failure; the listener message wraps code -1 and the HyDJ message
        // "unpaid: coin10".
        assertEquals("failed 7 支付失败---code:-1, msg:unpaid: coin10", results.get(1));
        // A failed payment leaves the dialog open, so the user can confirm again with another
        // channel.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void paidReportsSuccessAndDismissesTheDialog() {
        payment.paid = true;
        sdk.pay(activity, "Gems", "N*gem5", 600, 8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbtn_qq).performClick();
        dialog.findViewById(R.id.btn_pay_confirm).performClick();

        assertEquals(Arrays.asList("qqPay"), payment.channels);
        assertTrue(payment.purchase instanceof UnrepeatPurchase);
        assertEquals("gem5", payment.purchase.getChargeCode());
        // Exactly one callback: success with the param 8 passed to pay.
        assertEquals(Arrays.asList("success 8"), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeIconDismissesTheDialog() {
        sdk.pay(activity, "Coins", "Y*coin10", 100, 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_close).performClick();

        assertFalse(dialog.isShowing());
        // Closing reaches no payment channel at all.
        assertTrue(payment.channels.isEmpty());
    }

    @Test
    public void badPayCallsThrowBeforeAnyDialog() {
        // A description with no "*" or with an unknown prefix such as "X" must throw
        // NullPointerException; the check at the end confirms that none of these calls opened a
        // dialog.
        for (String desc : new String[]{"coin10", "X*coin10"}) {
            try {
                sdk.pay(activity, "Coins", desc, 100, 7);
                fail(desc);
            } catch (NullPointerException expected) {
            }
        }
        // With the listener cleared, pay throws before it shows anything, with the message checked
        // below.
        sdk.initPay(null);
        try {
            sdk.pay(activity, "Coins", "Y*coin10", 100, 7);
            fail("no pay listener");
        } catch (NullPointerException expected) {
            assertEquals("没有调用支付的初始化方法", expected.getMessage());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void jump2MarketOpensThisAppInTheXiaomiMarket() {
        sdk.jump2Market();

        // jump2Market starts its activity through the application context, which records the
        // Intent for this shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.tendcloud.wd.xiaomi", intent.getDataString());
        assertEquals("com.xiaomi.market", intent.getPackage());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The field is private and static, so the reflective write needs setAccessible and a null
     * receiver; getInstance then returns the given instance.
     */
    private static void setHyDJ(HyDJ instance) throws Exception {
        Field field = HyDJ.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, instance);
    }

    /** Records each payment; answers paid only when a test says so, unpaid through the stand-in otherwise. */
    private static class RecordingHyDJ extends HyDJ {
        final List<String> channels = new ArrayList<>();
        Purchase purchase;
        boolean paid;

        @Override
        public void aliPay(Activity activity, Purchase purchase, PayResultCallback callback) {
            answer("aliPay", activity, purchase, callback);
        }

        @Override
        public void wxPay(Activity activity, Purchase purchase, PayResultCallback callback) {
            answer("wxPay", activity, purchase, callback);
        }

        @Override
        public void qqPay(Activity activity, Purchase purchase, PayResultCallback callback) {
            answer("qqPay", activity, purchase, callback);
        }

        /**
         * Records the channel and the last purchase before answering. The unpaid branch calls the
         * base aliPay for every channel, which is harmless because the channel is already recorded
         * and the base unpaid answer is the same whichever channel is called.
         */
        private void answer(String channel, Activity activity, Purchase purchase, PayResultCallback callback) {
            channels.add(channel);
            this.purchase = purchase;
            if (paid) {
                callback.onSuccess("order-" + channel);
            } else {
                super.aliPay(activity, purchase, callback);
            }
        }
    }
}
