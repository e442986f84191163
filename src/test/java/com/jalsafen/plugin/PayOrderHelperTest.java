package com.jalsafen.plugin;

import android.os.Handler;
import android.os.Looper;

import com.jalsafen.callback.PayOrderClient;
import com.jalsafen.host.CashierApp;
import com.jalsafen.host.PayServer;
import com.jalsafen.plugin.dtos.backToDto;
import com.jalsafen.plugin.myutils.AppUtils;
import com.jalsafen.plugin.myutils.PayOrderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import static com.jalsafen.host.CashierApp.APPID;
import static com.jalsafen.host.CashierApp.SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PayOrderHelper's fallback: a failed add2 call pays by the merchant order number 2 s later. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderHelperTest {

    @Test
    public void failedAddRetriesByMerchantOrderNumberAfterTwoSeconds() throws Exception {
        PayServer server = new PayServer(Map.of(APPID, SECRET));
        AppUtils.lastAmount = "POS-1";
        backToDto[] outcome = new backToDto[1];
        PayOrderHelper.PayCallback callback = new PayOrderHelper.PayCallback() {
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
        // The first order reaches the server, but its reply is lost: add2 fails on a closed port.
        PayOrderClient.serverUrl = server.url();
        PayOrderHelper.createPayOrder(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(), APPID,
                "1", SECRET, "0", "134567890123456789", "一扫多付", "", "扫一扫", "300", "NO-R", new backToDto(), "", "", callback);
        assertTrue(CashierApp.waitFor(() -> server.calls("/api/order/add2") == 1 && outcome[0] != null));
        try (ServerSocket closed = new ServerSocket(0)) {
            PayOrderClient.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        outcome[0] = null;
        backToDto payDto = new backToDto();
        PayOrderHelper.createPayOrder(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(), APPID,
                "2", SECRET, "0", "134567890123456789", "一扫多付", "", "扫一扫", "300", "NO-R", payDto, "", "", callback);
        long start = System.currentTimeMillis();
        while (AppUtils.lastResponse.contains("1000")) { // until the failure arrives, the clock standing
            assertTrue(System.currentTimeMillis() - start < 20000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        PayOrderClient.serverUrl = server.url();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, server.calls("/api/order/query_third"));
        assertNull(outcome[0]);

        assertTrue(CashierApp.waitFor(() -> outcome[0] != null));
        assertEquals(1, server.calls("/api/order/query_third"));
        assertEquals("0", payDto.pay_code);
        assertEquals("NO-R", payDto.pay_sn);
        assertEquals("3.00", payDto.pay_money);
        server.stop();
    }
}
