/*
 * Checks that the application class from the manifest starts with an SDK client. It also checks
 * that a pay Intent without money is refused at once: a toast is shown, the same 4004 reply is
 * sent both as the global success broadcast and as the local data broadcast, and the activity
 * finishes. The cashier listener is registered before the activity starts, so both broadcasts are
 * recorded.
 */
package com.jalsafen.plugin;

import android.content.Intent;

import com.jalsafen.host.CashierApp;
import com.jalsafen.plugin.activity.PayActivity;
import com.jalsafen.plugin.myutils.XddApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** XddApp starts from the manifest, and PayActivity from a cashier Intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutMoneyAnswers4004() {
        // Robolectric builds the application class that the manifest names, so this proves the
        // manifest entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof XddApp);
        assertNotNull(XddApp.getInstance().getSdkClient());
        CashierApp cashier = new CashierApp().listen(RuntimeEnvironment.getApplication());

        // No money extra is given; the missing-amount check is the one under test.
        PayActivity activity = Robolectric.buildActivity(PayActivity.class,
                CashierApp.payIntent("order_no", "NO1", "type", "0")).setup().get();

        assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
        Intent result = cashier.last("com.jalsafen.pay.success");
        assertEquals("{\"code\":\"4004\",\"msg\":\"金额不能为空\"}", result.getStringExtra("data"));
        // The local data broadcast carries the same reply as the global one.
        assertEquals("{\"code\":\"4004\",\"msg\":\"金额不能为空\"}",
                cashier.last("com.jalsafen.pay.data").getStringExtra("data"));
        assertTrue(activity.isFinishing());
    }
}
