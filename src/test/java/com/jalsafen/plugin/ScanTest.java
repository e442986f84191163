package com.jalsafen.plugin;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalsafen.host.CashierApp;
import com.jalsafen.plugin.activity.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.jalsafen.host.CashierApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Portrait scanning with the camera and the laser-scan field. The test plays the host's
 * part: it creates the surface and hands the camera its preview frames (640x480 NV21).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends PluginTestBase {

    @Before
    public void beep() {
        // Every media source reports a 150 ms duration and no preparation delay, so the success
        // beep can reach PLAYBACK_COMPLETED during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    static ActivityController<PayActivity> capture() {
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, CashierApp.payIntent(
                "money", "500", "order_no", "NO3", "data", SHOP, "type", "0", "payType", "gridview", "port", true,
                "exitTime", 1, "deviceId", "POS-1")).setup();
        PayActivity activity = controller.get();
        // Robolectric creates no surface, so the test calls surfaceCreated itself; this is what
        // starts the preview asserted later.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.surfaceview)).getHolder());
        return controller;
    }

    /**
     * getDeclaredField only looks at the runtime class itself, so a field inherited from a
     * superclass raises NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static ShadowCamera camera(PayActivity activity) throws Exception {
        return shadowOf((Camera) field(activity.getCameraManager(), "camera"));
    }

    /** A 640x480 NV21 frame, white, with the QR code of the text in its middle when text is given. */
    static byte[] frame(String text) throws Exception {
        // An NV21 frame is a full 640x480 luminance plane followed by interleaved chroma at a
        // quarter of the size, 460800 bytes in all; a fill of 255 makes the luminance white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // The 300x300 code is written into the luminance plane at offset x+170, y+90, which
            // centres it: (640-300)/2 = 170 and (480-300)/2 = 90. Dark modules become 0.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    frame[(y + 90) * 640 + x + 170] = qr.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    @Test
    public void cameraFrameWithAPaymentCodePays() throws Exception {
        PayActivity activity = capture().get();
        ShadowCamera camera = camera(activity);
        assertTrue(camera.isPreviewing());
        camera.invokePreviewCallback(frame("134567890123456789"));

        assertTrue(waitFor(() -> cashier.last(SUCCESS) != null));
        assertEquals("支付成功", text(activity, R.id.pay_status_txt_sao));
        assertEquals("1000", cashier.last(SUCCESS).getStringExtra("pay_code"));
        assertEquals("5.00", cashier.last(SUCCESS).getStringExtra("pay_money"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A successful read vibrates for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf((MediaPlayer) field(activity, "mediaPlayer")).getState());
    }

    @Test
    public void laserScanFieldPays() throws Exception {
        PayActivity activity = capture().get();
        ((EditText) activity.findViewById(R.id.et_laser_scan)).append("134567890123456789\n");

        assertTrue(waitFor(() -> cashier.last(SUCCESS) != null));
        assertEquals("1000", cashier.last(SUCCESS).getStringExtra("pay_code"));
        // The field is emptied once the newline submits the code.
        assertEquals("", text(activity, R.id.et_laser_scan));
    }

    @Test
    public void frameWithoutACodeStartsNoOrderAndInactivityEndsTheScreen() throws Exception {
        ActivityController<PayActivity> controller = capture();
        PayActivity activity = controller.get();
        ShadowCamera camera = camera(activity);
        camera.invokePreviewCallback(frame(null));
        // The sleep gives the decode time to finish off the main thread; a blank frame must not
        // start an order or end the screen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.calls("/api/order/add2"));
        assertFalse(activity.isFinishing());

        // Five minutes of fake time are enough for the inactivity timeout to finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(activity.isFinishing());
        // Pausing the activity releases the camera, and still no order has been created.
        controller.pause();
        assertTrue(camera.isReleased());
        assertEquals(0, server.calls("/api/order/add2"));
    }
}
