/*
 * Checks the helpers the payment jobs use, without a server. It covers the request sign built over
 * sorted keys, MD5 hex output, amount formatting, the per-id double-click guard, and Java
 * serialization of the Gson-parsed PayOrderDto and CheckPayOrderDto replies.
 */
package com.jalsafen.plugin;

import com.google.gson.Gson;
import com.jalsafen.plugin.dtos.CheckPayOrderDto;
import com.jalsafen.plugin.dtos.PayOrderDto;
import com.jalsafen.plugin.myutils.AppUtils;
import com.jalsafen.plugin.myutils.DoubleClickGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the payment jobs rest on: the request sign, MD5, amounts, the double-click guard, the replies. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void signSortsKeysSkipsEmptyValuesAndPlacesAmpersandsByPosition() {
        Map<String, Object> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", 1);
        // As its trailing comment says, the expected value is the MD5 of the pairs joined in key
        // order with the secret appended: a=1&b=2 followed by s.
        assertEquals("48ede480f182f325db2c33f8d705c464", AppUtils.signParams("s", params)); // a=1&b=2s
        params.put("c", "");
        params.put("d", null);
        params.put("e", "null");
        params.put("workKey", "k");
        // Empty, null and "null" values and the workKey entry are left out, yet an ampersand still
        // follows b=2, as the test name says: separators depend on a key's position, not on
        // whether a later pair was written.
        assertEquals("fa08097e447a7d1da596412fcbc2d342", AppUtils.signParams("s", params)); // a=1&b=2&s
    }

    @Test
    public void md5IsLowercaseHexWithLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtils.md5(""));
        // The hex of md5("a") begins with 0, so this checks that leading zeros are kept.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtils.md5("a"));
    }

    @Test
    public void amountsDropWholeDecimalsAndKeepTwoOtherwise() {
        // 1000 * 0.01 is whole and shown as "10", 250 * 0.01 = 2.5 becomes "2.50", and 1 * 0.01
        // becomes "0.01".
        assertEquals("10", AppUtils.formatAmount(1000 * 0.01));
        assertEquals("2.50", AppUtils.formatAmount(250 * 0.01));
        assertEquals("0.01", AppUtils.formatAmount(1 * 0.01));
    }

    @Test
    public void doubleClickGuardBlocksTheSameIdWithinTheInterval() throws Exception {
        assertFalse(DoubleClickGuard.isFastDoubleClick(101));
        // A second click on id 101 right after the first is blocked.
        assertTrue(DoubleClickGuard.isFastDoubleClick(101));
        assertFalse(DoubleClickGuard.isFastDoubleClick(102));
        // Not blocked, because id 102 was clicked in between, which the test name ties to "the
        // same id".
        assertFalse(DoubleClickGuard.isFastDoubleClick(101, 50));
        Thread.sleep(60);
        // The 60 ms sleep is longer than the 50 ms interval, so 101 passes again.
        assertFalse(DoubleClickGuard.isFastDoubleClick(101, 50));
    }

    @Test
    public void repliesWithTheirDataSerialize() throws Exception {
        Gson gson = new Gson();
        // Both replies are parsed from JSON and then written with Java serialization, which throws
        // NotSerializableException unless each DTO and its nested data object are Serializable.
        Object[] replies = {gson.fromJson("{\"code\":\"0\",\"data\":{\"trade_no\":\"T1\"}}", PayOrderDto.class),
                gson.fromJson("{\"code\":\"0\",\"data\":{\"trade_no\":\"T2\"}}", CheckPayOrderDto.class)};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(replies);
        }
        Object[] read = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("T1", ((PayOrderDto) read[0]).data.trade_no);
        assertEquals("T2", ((CheckPayOrderDto) read[1]).data.trade_no);
    }
}
