package com.jalsafen.plugin;

import android.widget.TextView;

import com.jalsafen.callback.PayOrderClient;
import com.jalsafen.host.CashierApp;
import com.jalsafen.host.PayServer;
import com.jalsafen.plugin.activity.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.jalsafen.host.CashierApp.APPID;
import static com.jalsafen.host.CashierApp.SECRET;

/** The payment server stand-in with the plugin pointed at it, and the cashier app listening. */
public abstract class PluginTestBase {

    static final String SUCCESS = "com.jalsafen.pay.success";
    /**
     * Shop data with two channel names, each switched open, so either payment channel can be
     * chosen.
     */
    static final String SHOP = CashierApp.shopData(APPID, SECRET, "WXCHANNELS", "ALIPAYCHANNELS");
    static final String CANCELLED = "{\"code\":\"4004\",\"msg\":\"用户取消支付\"}";

    PayServer server;
    CashierApp cashier;

    @Before
    public void setUp() throws Exception {
        server = new PayServer(Map.of(APPID, SECRET));
        // The URL is a static field, so it is set again before each activity starts; otherwise a
        // request could reach an earlier, stopped server.
        PayOrderClient.serverUrl = server.url();
        cashier = new CashierApp().listen(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Extras are name/value pairs turned into an Intent by CashierApp.payIntent; setup runs
     * create, start and resume, so the activity may already be finishing on return.
     */
    static PayActivity start(Object... extras) {
        return Robolectric.buildActivity(PayActivity.class, CashierApp.payIntent(extras)).setup().get();
    }

    /**
     * The view under id is cast to TextView, so any other view type throws ClassCastException.
     */
    static String text(PayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
