package com.jalsafen.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.jalsafen.callback.PayOrderClient;
import com.jalsafen.plugin.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the cashier app, the host program that starts this plugin (not rebuilt here). Run
 * under Robolectric, it starts PayActivity with an Intent as the cashier app does, listens for the
 * broadcasts the plugin hands back, and prints them. The README's start command runs start():
 * a scan-code payment against the payment server stand-in (PayServer), the code typed by a
 * scanner gun. Extras can be given as -Dmoney=, -Dorder_no=, -Dcode=; an empty -Dmoney= shows the
 * amount check.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierApp {

    public static final String APPID = "1000086";
    public static final String SECRET = "c0ffee5ecret";
    public static final String PLUGIN = "com.jalsafen.plugin";

    /** Global com.jalsafen.pay.success / .logout and local com.jalsafen.pay.data / .qrCode, in order. */
    public final List<Intent> received = new ArrayList<>();

    /** Shop data as the cashier app holds it (Shop_InitDto); each channel given is open. */
    public static String shopData(String appid, String secret, String... channels) {
        StringBuilder list = new StringBuilder();
        for (String channel : channels) {
            list.append(list.length() == 0 ? "" : ",").append("{\"channels\":\"").append(channel)
                    .append("\",\"chann_desc\":\"").append(channel).append("\",\"switch_flag\":\"0\"}");
        }
        return "{\"code\":\"0\",\"data\":{\"cid\":\"" + appid + "\",\"sign\":\"" + secret + "\"},\"channels\":[" + list + "]}";
    }

    /** The Intent that starts PayActivity: extras given as name, value pairs (Boolean, Integer or String). */
    public static Intent payIntent(Object... extras) {
        Intent intent = new Intent().setClassName(PLUGIN, PayActivity.class.getName());
        for (int i = 0; i < extras.length; i += 2) {
            String name = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Boolean) {
                intent.putExtra(name, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(name, (Integer) value);
            } else {
                intent.putExtra(name, (String) value);
            }
        }
        return intent;
    }

    public CashierApp listen(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter global = new IntentFilter("com.jalsafen.pay.success");
        global.addAction("com.jalsafen.pay.logout");
        context.registerReceiver(receiver, global, Context.RECEIVER_EXPORTED);
        IntentFilter local = new IntentFilter("com.jalsafen.pay.data");
        local.addAction("com.jalsafen.qrCode");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, local);
        return this;
    }

    /** The last broadcast with this action, or null. */
    public Intent last(String action) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (action.equals(received.get(i).getAction())) {
                return received.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (20 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return true;
    }

    /** A scanner gun typing the code into the activity as key events, then ENTER. */
    public static void scannerGun(PayActivity activity, String code) {
        for (char c : code.toCharArray()) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void start() throws Exception {
        PayServer server = new PayServer(Map.of(APPID, SECRET));
        PayOrderClient.serverUrl = server.url();
        Intent intent = payIntent("money", System.getProperty("money", "1"),
                "order_no", System.getProperty("order_no", "NO" + System.currentTimeMillis()),
                "data", shopData(APPID, SECRET, "WXCHANNELS", "ALIPAYCHANNELS"),
                "type", "0", "port", false, "exitTime", 1, "deviceId", "POS-1");
        listen(RuntimeEnvironment.getApplication());
        System.out.println("cashier: starting PayActivity with " + intent.getExtras());
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        if (!activity.isFinishing()) {
            String code = System.getProperty("code", "134567890123456789");
            System.out.println("cashier: scanner gun reads " + code);
            scannerGun(activity, code);
            waitFor(() -> last("com.jalsafen.pay.success") != null);
        }
        System.out.println("cashier: last toast " + ShadowToast.getTextOfLatestToast());
        for (Intent result : received) {
            System.out.println("cashier: received " + result.getAction() + " " + result.getExtras());
        }
        server.stop();
    }
}
