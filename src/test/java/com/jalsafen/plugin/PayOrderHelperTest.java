/*
 * Checks two PayOrderHelper paths against real HTTP servers. In the first, an order whose add2
 * call fails is settled by a query on the merchant order number about 2 s later, checked with
 * Robolectric's paused main-looper clock. In the second, a server that answers with empty bodies
 * produces code 4002 from order creation, the order check, the simple payment and PayActivity's
 * order query. PayOrderClient.serverUrl is static and is pointed at each server in turn.
 */
package com.jalsafen.plugin;

import android.os.Handler;
import android.os.Looper;

import com.jalsafen.callback.PayOrderClient;
import com.jalsafen.host.CashierApp;
import com.jalsafen.host.PayServer;
import com.jalsafen.plugin.activity.PayActivity;
import com.jalsafen.plugin.dtos.backToDto;
import com.jalsafen.plugin.myutils.AppUtils;
import com.jalsafen.plugin.myutils.PayOrderHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import static com.jalsafen.host.CashierApp.APPID;
import static com.jalsafen.host.CashierApp.SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PayOrderHelper's fallback: a failed add2 call pays by the merchant order number 2 s later; empty replies. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderHelperTest {

    /**
     * A one-element array lets the callback store the outcome that the test then waits for.
     */
    final backToDto[] outcome = new backToDto[1];
    /**
     * onOrderCreated and onRetry are ignored; only the final outcome matters here.
     */
    final PayOrderHelper.PayCallback callback = new PayOrderHelper.PayCallback() {
        public void onOrderCreated(String url) {
        }

        public void onSuccess(backToDto payDto) {
            outcome[0] = payDto;
        }

        public void onRetry() {
        }

        public void onFailure(backToDto payDto) {
            outcome[0] = payDto;
        }
    };

    @Test
    public void failedAddRetriesByMerchantOrderNumberAfterTwoSeconds() throws Exception {
        PayServer server = new PayServer(Map.of(APPID, SECRET));
        AppUtils.deviceId = "POS-1";
        // The first order reaches the server, but its reply is lost: add2 fails on a closed port.
        PayOrderClient.serverUrl = server.url();
        // Amount "300" for order NO-R; this first call succeeds and leaves the order at the
        // server.
        PayOrderHelper.createPayOrder(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(), APPID,
                "1", SECRET, "0", "134567890123456789", "一扫多付", "", "扫一扫", "300", "NO-R", new backToDto(), "", "", callback);
        // Waits until the server has seen one add2 and the callback has reported, so NO-R exists
        // before the failing call.
        assertTrue(CashierApp.waitFor(() -> server.calls("/api/order/add2") == 1 && outcome[0] != null));
        // A free port is bound and then closed when the try block ends, so the URL points at a
        // port nothing listens on and add2 fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            PayOrderClient.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        outcome[0] = null;
        backToDto payDto = new backToDto();
        PayOrderHelper.createPayOrder(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(), APPID,
                "2", SECRET, "0", "134567890123456789", "一扫多付", "", "扫一扫", "300", "NO-R", payDto, "", "", callback);
        long start = System.currentTimeMillis();
        // lastResponse still holds the first call's code 1000 until the failure replaces it;
        // idle() runs due main-thread tasks without moving the clock, so the delayed retry cannot
        // start yet.
        while (AppUtils.lastResponse.contains("1000")) { // until the failure arrives, the clock standing
            assertTrue(System.currentTimeMillis() - start < 20000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The real server is restored before the retry is due.
        PayOrderClient.serverUrl = server.url();
        // At 1.9 s the retry has not run, so there is no query_third call and no outcome yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, server.calls("/api/order/query_third"));
        assertNull(outcome[0]);

        assertTrue(CashierApp.waitFor(() -> outcome[0] != null));
        assertEquals(1, server.calls("/api/order/query_third"));
        // The retry fills payDto: code "0", the merchant number NO-R, and "300" shown as 3.00.
        assertEquals("0", payDto.pay_code);
        assertEquals("NO-R", payDto.pay_sn);
        assertEquals("3.00", payDto.pay_money);
        server.stop();
    }

    @Test
    public void emptyRepliesAreReportedAsNoData() throws Exception {
        // Port 0 picks a free port; a length of −1 sends status 200 with no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        PayOrderClient.serverUrl = "http://127.0.0.1:" + empty.getAddress().getPort();
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable[] calls = {
                () -> PayOrderHelper.createPayOrder(handler, RuntimeEnvironment.getApplication(), APPID, "1", SECRET, "0",
                        "134567890123456789", "一扫多付", "", "扫一扫", "300", "NO-E", new backToDto(), "", "", callback),
                () -> PayOrderHelper.checkPayOrder(handler, RuntimeEnvironment.getApplication(), APPID, "2", SECRET, "JS1", "300", new backToDto()),
                () -> PayOrderHelper.payOrderSimple(RuntimeEnvironment.getApplication(), APPID, "3", SECRET, "NO-E", new backToDto())};
        // Each call is expected to end with code 4002 in outcome, reset before every call.
        for (Runnable call : calls) {
            outcome[0] = null;
            call.run();
            assertTrue(CashierApp.waitFor(() -> outcome[0] != null));
            assertEquals("4002", outcome[0].pay_code);
        }
        // The order query reports through PayActivity.
        Robolectric.buildActivity(PayActivity.class, CashierApp.payIntent("money", "250", "order_no", "NO-E",
                "data", CashierApp.shopData(APPID, SECRET, "WXCHANNELS"))).setup();
        // PayActivity with order NO-E queries the empty server; the toast and lastResponse carry
        // the same 4002 message.
        assertTrue(CashierApp.waitFor(() -> "支付异常,服务器没有返回数据".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("{\"code\":\"4002\",\"msg\":\"支付异常,服务器没有返回数据\"}", AppUtils.lastResponse);
        empty.stop(0);
    }
}
