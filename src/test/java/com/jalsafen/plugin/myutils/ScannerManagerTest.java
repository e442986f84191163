/*
 * Connects the ScannerManager singleton to the terminal's device service and listens for scans.
 * Scans are made from a background thread, and the test checks that they reach the listener on the
 * main thread with the trailing CR LF removed. After disconnect no scan is delivered. Swapping the
 * static serviceManager for one that returns null checks that initScanner then leaves
 * scannerService null.
 */
package com.jalsafen.plugin.myutils;

import android.os.Looper;

import com.elrero.npsdk.bind.SmartService;
import com.elrero.npsdk.bind.TerminalDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ScannerManager connects to the terminal's device service and hands each scan on. */
@RunWith(RobolectricTestRunner.class)
public class ScannerManagerTest {

    @Test
    public void scansReachTheListenerOnTheMainThreadUntilDisconnect() throws Exception {
        List<String> scans = new ArrayList<>();
        ScannerManager manager = ScannerManager.getInstance();
        // Any scan delivered off the main thread fails this assertion inside the listener.
        manager.setListener(text -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            scans.add(text);
        });
        manager.connect(RuntimeEnvironment.getApplication());
        // Running the main looper lets the service connection complete before any scan is sent.
        shadowOf(Looper.getMainLooper()).idle();

        TerminalDevice.Scanner scanner = SmartService.getInstance().getDevice().getScanner();
        // A separate thread stands in for the device, so delivery has to cross back to the main
        // looper.
        Thread device = new Thread(() -> {
            try {
                scanner.scan(1, "6901234567892\r\n");
                scanner.scan(1, "ABC123");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        device.start();
        device.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The first scan arrives without its CR LF, and the order of scans is kept.
        assertEquals(Arrays.asList("6901234567892", "ABC123"), scans);

        // Once disconnected, the scan made below reaches nobody, so the count stays at 2.
        manager.disconnect();
        scanner.scan(1, "6901234567892\r\n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, scans.size());

        // initScanner is private, so it is called through reflection after the lookup is swapped
        // for one that finds no scanner service.
        ScannerManager.serviceManager = type -> null; // a terminal without a scanner service
        Method initScanner = ScannerManager.class.getDeclaredMethod("initScanner");
        initScanner.setAccessible(true);
        initScanner.invoke(manager);
        assertNull(manager.scannerService);
    }
}
