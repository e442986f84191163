/*
 * Drives PayActivity with the intents the cashier app sends, against the test pay server, and
 * checks screens, toasts and the broadcasts the cashier receives. Payments are entered with a
 * scanner gun or paid through a QR code fetched from the server. It also covers the order query,
 * cancelling with back, the 4004 checks and a cashier signed in on another device. paidAtServer
 * creates an already paid order through the plugin's own client, so a later PayActivity finds it.
 */
package com.jalsafen.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalsafen.callback.ResultCallback;
import com.jalsafen.host.CashierApp;
import com.jalsafen.plugin.activity.PayActivity;
import com.jalsafen.plugin.myutils.AppUtils;
import com.jalsafen.plugin.myutils.XddApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Map;

import static com.jalsafen.host.CashierApp.APPID;
import static com.jalsafen.host.CashierApp.SECRET;
import static com.jalsafen.host.CashierApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payments, checks and cancels through PayActivity as the cashier app starts it, against PayServer. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PluginTestBase {

    /** An order paid at the server with a payment code from this device, through the plugin's client. */
    void paidAtServer(String device, String orderNo, String money) throws Exception {
        // The device id is set before the call; cashierLoggedInElsewhereLogsOut relies on the
        // order being paid from POS-1.
        AppUtils.deviceId = device;
        // Holds "failure" or the raw reply, so the wait below ends either way and the assert
        // message shows the reply.
        final String[] reply = new String[1];
        XddApp.getInstance().getSdkClient().addPayOrder(APPID, "1", SECRET, "0", "284567890123456789", "一扫多付",
                "", "", "1.0", money, orderNo, "", "", new ResultCallback() {
                    @Override
                    public void onFailure(Object data) {
                        reply[0] = "failure";
                    }

                    @Override
                    public void onSuccess(Object data, String rawData) {
                        reply[0] = rawData;
                    }
                });
        assertTrue(waitFor(() -> reply[0] != null));
        assertTrue(reply[0], reply[0].contains("\"code\":\"1000\""));
    }

    @Test
    public void scannerGunPaysInLandscape() throws Exception {
        // Started with port false, i.e. the landscape layout; pause and resume once check that
        // payment still works after a trip to the background.
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, CashierApp.payIntent("money", "1",
                "order_no", "NO2", "data", SHOP, "type", "0", "port", false, "exitTime", 1, "deviceId", "POS-1"))
                .setup().pause().resume().get(); // once in the background
        CashierApp.scannerGun(activity, "134567890123456789");

        assertTrue(waitFor(() -> cashier.last(SUCCESS) != null));
        View finish = activity.findViewById(R.id.linear_finish);
        assertEquals(View.VISIBLE, finish.getVisibility());
        ViewGroup root = (ViewGroup) finish.getParent();
        int capture = root.indexOfChild(activity.findViewById(R.id.capturelayout));
        // The result layout is a later child than capturelayout in the same parent, so it is drawn
        // over the scan area.
        assertTrue(capture >= 0 && root.indexOfChild(finish) > capture);
        View clear = activity.findViewById(R.id.land_edit_close);
        int[] at = new int[2];
        clear.getLocationInWindow(at);
        // A tap at the clear button's position must not clear the field, showing the result layout
        // takes the touch.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            root.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("134567890123456789", text(activity, R.id.land_edite_sao));
        assertEquals("支付成功", text(activity, R.id.pay_text));
        Intent result = cashier.last(SUCCESS);
        assertEquals("1000", result.getStringExtra("pay_code"));
        // money "1" is in cents and appears as 0.01.
        assertEquals("0.01", result.getStringExtra("pay_money"));
        assertEquals("微信支付", result.getStringExtra("pay_channel"));
        assertEquals(text(activity, R.id.pay_number), result.getStringExtra("pay_no"));
        // The 18-digit code is masked to its first four and last four digits.
        assertEquals("1345****6789", result.getStringExtra("buyer_logon_id"));
        // The data extra is also broadcast unchanged on the com.jalsafen.pay.data action.
        assertEquals(result.getStringExtra("data"), cashier.last("com.jalsafen.pay.data").getStringExtra("data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheResultScreenSendsOneResult() throws Exception {
        PayActivity activity = start("money", "1", "order_no", "NO3", "data", SHOP, "type", "0", "port", false,
                "exitTime", 3, "deviceId", "POS-1");
        CashierApp.scannerGun(activity, "134567890123456789");
        assertTrue(waitFor(() -> activity.findViewById(R.id.linear_finish).getVisibility() == View.VISIBLE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Four seconds covers exitTime 3, so back and the exit timer together must still send only
        // one SUCCESS.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, cashier.received.stream().filter(i -> SUCCESS.equals(i.getAction())).count());
        assertEquals("1000", cashier.last(SUCCESS).getStringExtra("pay_code"));
    }

    @Test
    public void qrCodeFromTheChannelGridIsPaidByTheCustomer() throws Exception {
        PayActivity activity = start("money", "1250", "order_no", "NO4", "data", SHOP, "type", "1",
                "payType", "gridview", "exitTime", 1, "deviceId", "POS-1");
        GridView grid = activity.findViewById(R.id.main_gridView);
        // The shop has two channels; position 1 shows ALIPAYCHANNELS, and position 0 is clicked
        // below.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("ALIPAYCHANNELS", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());

        grid.performItemClick(null, 0, 0);
        // At least three order queries with no SUCCESS show the screen keeps polling while the
        // order is unpaid.
        assertTrue(waitFor(() -> server.calls("/api/order/query") >= 3));
        assertEquals("支付中", text(activity, R.id.pay_status_txt));
        assertNull(cashier.last(SUCCESS));
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iamge_erweima)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE fits a bitmap that holds only the code; the decoded text is the server's
        // /pay/ address for the order.
        String orderData = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        assertTrue(orderData, orderData.startsWith(server.url() + "/pay/"));

        // Fetching that address pays the order at the test server, which the polling then finds.
        new URL(orderData).openStream().close();
        assertTrue(waitFor(() -> cashier.last(SUCCESS) != null));
        assertEquals("支付成功", text(activity, R.id.pay_status_txt));
        Intent result = cashier.last(SUCCESS);
        assertEquals("0", result.getStringExtra("pay_code"));
        // money "1250" is shown as 12.50.
        assertEquals("12.50", result.getStringExtra("pay_money"));
        assertEquals("微信支付", result.getStringExtra("pay_channel"));
    }

    @Test
    public void fixedChannelShowsItsQrCodeWithoutTheGrid() throws Exception {
        PayActivity activity = start("money", "100", "order_no", "NO4b", "data", SHOP, "type", "1",
                "payType", "WXCHANNELS", "deviceId", "POS-1");
        assertTrue(waitFor(() -> activity.findViewById(R.id.ewmLayout).getVisibility() == View.VISIBLE));
        // With a fixed payType the grid gets no adapter and is hidden, and exactly one order is
        // created.
        assertNull(((GridView) activity.findViewById(R.id.main_gridView)).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.main_gridView).getVisibility());
        assertEquals(1, server.calls("/api/order/add2"));
    }

    @Test
    public void qrScreenWithoutPayTypeWaitsWithoutAnOrder() {
        PayActivity activity = start("money", "100", "order_no", "NO4d", "data", SHOP, "type", "1", "deviceId", "POS-1");
        // A soft-keyboard DEL press must not start a payment when no payType is given.
        activity.onKeyInput(String.valueOf(KeyEvent.KEYCODE_DEL), true);
        assertEquals("支付状态", text(activity, R.id.pay_status));
        assertEquals(0, server.calls("/api/order/add2"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongSignShowsTheServersMessage() throws Exception {
        // Shop data signed with the wrong secret makes the server answer 签名错误, which shows both in
        // the status text and in a toast.
        PayActivity activity = start("money", "100", "order_no", "NO4c", "type", "1", "payType", "WXCHANNELS",
                "data", CashierApp.shopData(APPID, "not-the-secret", "WXCHANNELS"), "deviceId", "POS-1");
        assertTrue(waitFor(() -> "签名错误".equals(text(activity, R.id.pay_status_txt))));
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderQueryShowsThePaidOrder() throws Exception {
        // Pays NO5 first; PayActivity started without a type then only queries the order.
        paidAtServer("POS-1", "NO5", "250");
        PayActivity activity = start("money", "250", "order_no", "NO5", "data", SHOP, "deviceId", "POS-1");

        assertTrue(waitFor(() -> !text(activity, R.id.pay_number).isEmpty()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_finish).getVisibility());
        assertTrue(text(activity, R.id.pay_number).startsWith("TJS"));
        assertEquals("支付宝支付", text(activity, R.id.pay_channel));
        // The pay time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(activity, R.id.pay_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("支付成功", text(activity, R.id.pay_text));
        // money "250" appears as +2.50.
        assertEquals("+2.50", text(activity, R.id.pay_money));
    }

    @Test
    public void backKeyCancels() throws Exception {
        // Back before any scan sends CANCELLED as the SUCCESS data and finishes.
        PayActivity activity = start("money", "1", "order_no", "NO7", "data", SHOP, "type", "0", "port", false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> cashier.last(SUCCESS) != null));
        assertEquals(CANCELLED, cashier.last(SUCCESS).getStringExtra("data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksAnswer4004() {
        // With no order_no, the 4004 JSON is both toasted and broadcast.
        start("money", "1", "data", SHOP, "type", "0");
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"code\":\"4004\",\"msg\":\"订单号不能为空\"}", cashier.last(SUCCESS).getStringExtra("data"));

        // shopData without a channel argument yields 没有开通应用.
        start("money", "1", "order_no", "NO8", "data", CashierApp.shopData(APPID, SECRET), "type", "0");
        assertEquals("没有开通应用", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"code\":\"4004\",\"msg\":\"没有开通应用\"}", cashier.last(SUCCESS).getStringExtra("data"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is marked disconnected for the rest of this test, giving 网络连接异常.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        PayActivity activity = start("money", "1", "order_no", "NO8", "data", SHOP, "type", "0");
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"code\":\"4004\",\"msg\":\"网络连接异常\"}", cashier.last(SUCCESS).getStringExtra("data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cashierLoggedInElsewhereLogsOut() throws Exception {
        // NO9a is paid from POS-1, so paying NO9 from POS-2 must send the logout broadcast and a
        // toast instead of a result, then finish.
        paidAtServer("POS-1", "NO9a", "100");
        PayActivity activity = start("money", "1", "order_no", "NO9", "data", SHOP, "type", "0", "port", false,
                "deviceId", "POS-2");
        CashierApp.scannerGun(activity, "134567890123456789");

        assertTrue(waitFor(() -> cashier.last("com.jalsafen.pay.logout") != null));
        assertEquals("当前收银员已在其它的设备登录并使用享钱支付，请更换收银员！", ShadowToast.getTextOfLatestToast());
        assertNull(cashier.last(SUCCESS));
        assertTrue(activity.isFinishing());
    }
}
