package com.jalsafen.plugin;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.jalsafen.host.CashierApp;
import com.jalsafen.plugin.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.jalsafen.host.CashierApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prompt screens of a scan-code payment. */
@RunWith(RobolectricTestRunner.class)
public class PromptTest extends PluginTestBase {

    /**
     * The amount 1999 is shown as 19.99 on every screen, and the countdown starts at 119s.
     */
    static PayActivity prompt(String payType, boolean port) {
        return start("money", "1999", "order_no", "NO6", "data", SHOP, "type", "0", "payType", payType,
                "port", port, "exitTime", 1, "deviceId", "POS-1");
    }

    @Test
    public void promptShowsTheAmountInLandscapeOnly() {
        PayActivity activity = prompt("prompt", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_land).getVisibility());
        assertEquals("\u00A519.99", text(activity, R.id.text_money_sao));
        activity.findViewById(R.id.codeback_sao).performClick();
        // Running the queued main-thread work is what delivers the cancel broadcast before last
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CANCELLED, cashier.last(SUCCESS).getStringExtra("data"));

        // The same "prompt" type in portrait is rejected: its message appears both as a toast and
        // as the msg of a 4004 reply.
        prompt("prompt", true);
        assertEquals("当前界面未适配", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"code\":\"4004\",\"msg\":\"当前界面未适配\"}", cashier.last(SUCCESS).getStringExtra("data"));
    }

    @Test
    public void promptPortHandsTheCodeToTheCashierAndPaysWithItsParams() throws Exception {
        PayActivity activity = prompt("prompt_port", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_title_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logo_title_layout2).getVisibility());
        assertEquals("支付\u00A519.99", text(activity, R.id.text_money_port));
        // The countdown starts at 119s.
        assertEquals("119s", text(activity, R.id.text_time));

        // An 18-digit code is typed as key events and ended with ENTER.
        CashierApp.scannerGun(activity, "284567890123456789");
        assertTrue(waitFor(() -> cashier.last("com.jalsafen.qrCode") != null));
        assertEquals("284567890123456789", cashier.last("com.jalsafen.qrCode").getStringExtra("qrCode"));
        // Scanning alone only hands the code to the cashier as a local qrCode broadcast; no order
        // is created until the params arrive.
        assertEquals(0, server.calls("/api/order/add2"));

        // The host's params broadcast is what starts the payment, using the code scanned earlier.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.jalsafen.params").putExtra("params", "{\"member\":\"M1\"}"));
        assertTrue(waitFor(() -> cashier.last(SUCCESS) != null));
        Intent result = cashier.last(SUCCESS);
        assertEquals("1000", result.getStringExtra("pay_code"));
        assertEquals("19.99", result.getStringExtra("pay_money"));
        assertEquals("支付宝支付", result.getStringExtra("pay_channel"));
    }

    @Test
    public void prompt711CountsDownOnItsCancelTextAndEndsThePayment() {
        PayActivity activity = prompt("prompt_711", true);
        assertEquals(View.GONE, activity.findViewById(R.id.logo_title_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_title_layout2).getVisibility());
        // Ten seconds of fake time move the countdown from 119s to 109s, and the cancel text shows
        // the same count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("109s", text(activity, R.id.text_time));
        assertEquals("取消支付(109s)", text(activity, R.id.text_cancle2));
        assertNull(cashier.last(SUCCESS));

        // The total reaches 120 s, past the 119s count, so the screen sends the cancel reply and
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
        assertEquals(CANCELLED, cashier.last(SUCCESS).getStringExtra("data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selfAndWxScreensShowTheAmountCountDownAndCancel() {
        PayActivity self = prompt("prompt_self", true);
        assertEquals("支付\u00A519.99", text(self, R.id.text_money_port));
        // Five seconds take the count from 119s to 114s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("114s", text(self, R.id.text_time));
        self.findViewById(R.id.text_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CANCELLED, cashier.last(SUCCESS).getStringExtra("data"));
        assertTrue(self.isFinishing());

        // The earlier cancel is cleared so that last(SUCCESS) can only find the WeChat screen's
        // reply.
        cashier.received.clear();
        PayActivity wx = prompt("prompt_wx", true);
        // This screen puts a space between the sign and the amount.
        assertEquals("\u00A5 19.99", text(wx, R.id.text_money));
        assertEquals("119s", text(wx, R.id.text_time));
        // On this screen a click on the title layout cancels the payment.
        wx.findViewById(R.id.wx_title_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CANCELLED, cashier.last(SUCCESS).getStringExtra("data"));
        assertTrue(wx.isFinishing());
    }
}
