/*
 * Checks that each hardware service interface (keys, contactless card, scale, scanner, serial
 * port) carries arguments, return values, nulls, filled arrays and listener callbacks intact
 * between Proxy and Stub. Each test builds a Stub whose methods compute a recognisable answer from
 * their inputs or record a string in calls, then drives it only through the proxy. A listener
 * called inside a service method runs before that proxy call returns, so the order of entries in
 * calls is fixed and compared exactly at the end.
 */
package com.elrero.npsdk;

import android.os.Bundle;
import android.os.IInterface;

import com.elrero.npsdk.physicalkey.IEventListener;
import com.elrero.npsdk.physicalkey.IPhysicalKeyService;
import com.elrero.npsdk.picccard.IPiccCardService;
import com.elrero.npsdk.picccard.IPiccEventListener;
import com.elrero.npsdk.scale.IScaleEventListener;
import com.elrero.npsdk.scale.IScaleService;
import com.elrero.npsdk.scanner.IScanEventListener;
import com.elrero.npsdk.scanner.IScannerService;
import com.elrero.npsdk.uart.IUartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each call made through a Proxy crosses a Parcel to the Stub and back. Every Stub here
 * answers no local interface, so asInterface hands out the Proxy, as in another process; the
 * listeners are sent the same way, so their calls cross too.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    final List<Object> calls = new ArrayList<>();

    @Test
    public void physicalKeyService() throws Exception {
        IPhysicalKeyService.Stub service = new IPhysicalKeyService.Stub() {
            // Returning null makes asInterface wrap the Stub in a Proxy rather than hand it back.
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public String getKeyLightStatus(int key) {
                // A null return checks that a null string survives the reply.
                return key == 0 ? null : "on:" + key;
            }

            public boolean setKeyLight(int key, String value) {
                // Only key 3 with "off" gives true, so the two setKeyLight asserts test both
                // outcomes.
                return key == 3 && "off".equals(value);
            }

            public void setKeyListener(int key, IEventListener listener) throws android.os.RemoteException {
                // listener here is a proxy for the test's listener Stub, so these calls cross
                // back; onLongClick gets key + 1, i.e. 6 for key 5.
                listener.onClick(key);
                listener.onLongClick(key + 1);
            }
        };
        IPhysicalKeyService proxy = IPhysicalKeyService.Stub.asInterface(service);
        // Proves calls go through a Proxy rather than straight to the Stub object.
        assertNotSame(service, proxy);
        assertEquals("on:7", proxy.getKeyLightStatus(7));
        assertNull(proxy.getKeyLightStatus(0));
        assertTrue(proxy.setKeyLight(3, "off"));
        assertFalse(proxy.setKeyLight(3, "on"));
        proxy.setKeyListener(5, new IEventListener.Stub() {
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public void onClick(int key) {
                calls.add("click " + key);
            }

            public void onLongClick(int key) {
                calls.add("long " + key);
            }
        });
        assertEquals(Arrays.asList("click 5", "long 6"), calls);
    }

    @Test
    public void piccCardService() throws Exception {
        IPiccCardService.Stub service = new IPiccCardService.Stub() {
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public int piccOpen() {
                return 11;
            }

            public void piccClose() {
                calls.add("close");
            }

            public int piccMfAuthBlock(byte keyType, byte block, byte[] key, byte[] uid) {
                // keyType prints as a signed byte, so 0x60 is recorded as 96 and the entry reads
                // "96/4[-1, -1][9, 8]".
                calls.add(keyType + "/" + block + Arrays.toString(key) + Arrays.toString(uid));
                return 12;
            }

            public int piccMfReadBlock(byte block, byte[] buf) {
                // Fills the caller's array; buf[15] being 7 afterwards shows the filled contents
                // come back through the reply.
                Arrays.fill(buf, block);
                return buf.length;
            }

            public int piccMfWriteBlock(byte block, byte[] buf) {
                // 4 + 6 = 10 for the call below.
                return block + buf[0];
            }

            public int piccMfInitValue(byte block, int value) {
                // Block 2 and value 100 give 2 × 1000 + 100 = 2100, so swapped arguments would
                // show.
                return block * 1000 + value;
            }

            public int piccMfAddValue(byte block, int value) {
                return block + value;
            }

            public int piccMfReduceValue(byte block, int value) {
                // 2 − 5 = −3 checks that a negative result comes back intact.
                return block - value;
            }

            public void setPiccListener(IPiccEventListener listener) throws android.os.RemoteException {
                // The UID array travels to the listener Stub and is recorded as "card [1, 2, 3,
                // 4]".
                listener.onCardActivate(new byte[]{1, 2, 3, 4});
                listener.onTimeout();
            }

            public void setTimeout(int sec) {
                calls.add("timeout " + sec);
            }

            public void stopCheck() {
                calls.add("stop");
            }
        };
        IPiccCardService proxy = IPiccCardService.Stub.asInterface(service);
        assertEquals(11, proxy.piccOpen());
        assertEquals(12, proxy.piccMfAuthBlock((byte) 0x60, (byte) 4, new byte[]{-1, -1}, new byte[]{9, 8}));
        byte[] buf = new byte[16];
        assertEquals(16, proxy.piccMfReadBlock((byte) 7, buf));
        assertEquals(7, buf[15]);
        assertEquals(10, proxy.piccMfWriteBlock((byte) 4, new byte[]{6}));
        assertEquals(2100, proxy.piccMfInitValue((byte) 2, 100));
        assertEquals(7, proxy.piccMfAddValue((byte) 2, 5));
        assertEquals(-3, proxy.piccMfReduceValue((byte) 2, 5));
        proxy.setTimeout(30);
        proxy.stopCheck();
        proxy.piccClose();
        proxy.setPiccListener(new IPiccEventListener.Stub() {
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public void onCardActivate(byte[] uid) {
                calls.add("card " + Arrays.toString(uid));
            }

            public void onTimeout() {
                calls.add("no card");
            }
        });
        // piccOpen and the block calls record nothing, so only auth, timeout, stop, close and the
        // two listener events appear, in call order.
        assertEquals(Arrays.asList("96/4[-1, -1][9, 8]", "timeout 30", "stop", "close", "card [1, 2, 3, 4]", "no card"), calls);
    }

    @Test
    public void scaleService() throws Exception {
        IScaleService.Stub service = new IScaleService.Stub() {
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public boolean open(String dev) {
                // Only "/dev/ttyS1" opens, so the two open asserts check that the path string
                // arrives unchanged.
                return "/dev/ttyS1".equals(dev);
            }

            public boolean close() {
                return true;
            }

            public void getWeight(IScaleEventListener listener) throws android.os.RemoteException {
                listener.dataMessage("stable");
                // Five weight strings and the unit are joined with commas when they reach the
                // listener.
                listener.weightChange("0.000", "0.100", "0.000", "1.250", "kg");
            }

            public int setZeroWeight() {
                return 21;
            }

            public int setTareWeight() {
                return 22;
            }

            public void config(Bundle configBundle) {
                // A null Bundle arrives as null, recorded as "no config"; the other call sends
                // baud 9600.
                calls.add(configBundle == null ? "no config" : "baud " + configBundle.getInt("baud"));
            }
        };
        IScaleService proxy = IScaleService.Stub.asInterface(service);
        assertTrue(proxy.open("/dev/ttyS1"));
        assertFalse(proxy.open("/dev/ttyS2"));
        assertTrue(proxy.close());
        assertEquals(21, proxy.setZeroWeight());
        assertEquals(22, proxy.setTareWeight());
        Bundle config = new Bundle();
        config.putInt("baud", 9600);
        proxy.config(config);
        proxy.config(null);
        proxy.getWeight(new IScaleEventListener.Stub() {
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public void dataMessage(String data) {
                calls.add(data);
            }

            public void weightChange(String initWeight, String oldTare, String oldZero, String currentWeight, String unit) {
                calls.add(String.join(",", initWeight, oldTare, oldZero, currentWeight, unit));
            }
        });
        assertEquals(Arrays.asList("baud 9600", "no config", "stable", "0.000,0.100,0.000,1.250,kg"), calls);
    }

    @Test
    public void scannerService() throws Exception {
        IScannerService.Stub service = new IScannerService.Stub() {
            // Keeps the proxy of the test's listener so removeScanListener can report whether one
            // was set.
            IScanEventListener listener;

            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public int initScanner() {
                return 31;
            }

            public void setScanListener(IScanEventListener listener) throws android.os.RemoteException {
                this.listener = listener;
                // The scan is delivered while setScanListener is still running, so
                // "2:6901234567892" is recorded first.
                listener.onScan(2, "6901234567892");
            }

            public void removeScanListener() {
                // Records "removed true" because the listener stored by the earlier call is still
                // held.
                calls.add("removed " + (listener != null));
                listener = null;
            }

            public int destoryScanner() {
                return 32;
            }
        };
        IScannerService proxy = IScannerService.Stub.asInterface(service);
        assertEquals(31, proxy.initScanner());
        proxy.setScanListener(new IScanEventListener.Stub() {
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public void onScan(int codeType, String code) {
                calls.add(codeType + ":" + code);
            }
        });
        proxy.removeScanListener();
        assertEquals(32, proxy.destoryScanner());
        assertEquals(Arrays.asList("2:6901234567892", "removed true"), calls);
    }

    @Test
    public void uartService() throws Exception {
        IUartService.Stub service = new IUartService.Stub() {
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            public void closeUart(int port) {
                calls.add("close " + port);
            }

            public int flushUart(int port) {
                return 40 + port;
            }

            public int openUart(int port) {
                return 50 + port;
            }

            public int readUart(int port, byte[] buffer, int length) {
                // Port 1 with length 3 writes {1, 2, 3}; buffer[3] stays 0, showing that only
                // length bytes are filled and returned.
                for (int i = 0; i < length; i++) {
                    buffer[i] = (byte) (port + i);
                }
                return length;
            }

            public int setBaudateRate(int port, int baudRate, boolean flag) {
                // A false flag negates the rate, so 9600 comes back as −9600.
                return flag ? baudRate : -baudRate;
            }

            public int writeUart(int port, byte[] buffer, int length) {
                // The whole array crosses even though length is 2, so the entry reads "1[7, 8,
                // 9]2".
                calls.add(port + Arrays.toString(buffer) + length);
                return length;
            }
        };
        IUartService proxy = IUartService.Stub.asInterface(service);
        // 50 + port 1 = 51; flushUart below gives 40 + 1 = 41.
        assertEquals(51, proxy.openUart(1));
        assertEquals(115200, proxy.setBaudateRate(1, 115200, true));
        assertEquals(-9600, proxy.setBaudateRate(1, 9600, false));
        byte[] buffer = new byte[4];
        assertEquals(3, proxy.readUart(1, buffer, 3));
        assertArrayEquals(new byte[]{1, 2, 3, 0}, buffer);
        assertEquals(2, proxy.writeUart(1, new byte[]{7, 8, 9}, 2));
        assertEquals(41, proxy.flushUart(1));
        proxy.closeUart(1);
        assertEquals(Arrays.asList("1[7, 8, 9]2", "close 1"), calls);
    }
}
