/*
 * Static helpers used across the plugin: amount formatting, MD5 request signing, QR rendering into
 * an ImageView, a reusable toast, keyboard and network checks, and a clock offset. Several public
 * static fields hold process-wide state that other classes share: the payment helpers overwrite
 * lastResponse and pass largeText to showToast. startTime and baseElapsed must be set before
 * elapsedMillis gives a meaningful timestamp. signParams builds on md5, and isKeyboardShown builds
 * on getKeyboardHeight.
 */
package com.jalsafen.plugin.myutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalsafen.plugin.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 公用方法封装
 */
public class AppUtils {

    public static String deviceId;
    /**
     * Holds the raw body of the latest payment reply, or a short JSON error string the payment
     * helpers put in its place when a reply is empty or cannot be read; each reply overwrites it.
     */
    public static String lastResponse;
    /**
     * Default text-size choice that callers pass to showToast; it only has an effect when the
     * shared toast is first built.
     */
    public static boolean largeText = false;
    public static String fontPath = "fonts/PingFang Light.ttf";

    /**
     * Local wall-clock reading, in milliseconds, taken when baseElapsed was captured;
     * elapsedMillis subtracts it from the current time.
     */
    public static long startTime;
    /**
     * Reference time in milliseconds that elapsedMillis advances from; e.g. baseElapsed 1,000,000
     * with startTime taken 5,000 ms ago yields 1,005,000.
     */
    public static long baseElapsed;

    /**
     * Payment requests use this value as their timestamp string; while both fields are still 0 it
     * simply returns the current wall-clock time.
     */
    public static long elapsedMillis() {
        // 基准时间加上本地已流逝的时间
        long now = System.currentTimeMillis() - startTime;
        return baseElapsed + now;
    }

    /**
     * 格式化金额
     */
    public static String formatAmount(double amount) {
        //判断是否有小数位
        if (amount % 1.0 == 0) {
            // Whole amounts lose their decimals entirely, e.g. 12.0 becomes "12".
            return String.valueOf((long) amount);
        } else {

            // Fractional amounts go through the String overload, so 12.5 becomes "12.50" and 3.456
            // becomes "3.46".
            return formatAmount(String.valueOf(amount));
        }
    }

    /**
     * 格式化金额
     */
    public static String formatAmount(String amount) {
        // The "0.00" pattern keeps a leading zero and exactly two decimals, so 0.5 gives "0.50";
        // DecimalFormat uses the default locale's decimal separator, and a non-numeric string
        // makes parseDouble throw NumberFormatException.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(Double.parseDouble(amount));
    }

    /**
     * 拼接所有参数加密生成签名
     */
    public static String signParams(String secret, Map<String, Object> params) {
        // A TreeMap orders keys by natural String order, so the signed string does not depend on
        // the caller's map order; a null key makes this constructor throw.
        SortedMap<String, Object> map = new TreeMap<>(params);
        StringBuffer beforesign = new StringBuffer();
        // i counts every entry, skipped ones included, so it equals map.size() exactly on the last
        // entry.
        int i = 1;
        Set<Map.Entry<String, Object>> entrys = map.entrySet();
        for (Map.Entry<String, Object> entry : entrys) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            // Entries whose value is null (printed as "null") or empty, and the workKey entry, are
            // left out of the signed string.
            if (value != null && !"null".equals(value) && !"".equals(value) && !"workKey".equals(key)) {
                beforesign.append(key).append("=").append(value);
                // A separator follows each included entry except the map's last one; e.g. {a=1,
                // b=2} with secret S builds "a=1&b=2S".
                if (i != map.size())
                    beforesign.append("&");
            }
            i++;
        }
        // The secret is appended with no separator before hashing.
        beforesign.append(secret);
        String sign = AppUtils.md5(beforesign.toString());
        System.out.println("MD5加密后" + sign);
        return sign;
    }

    /**
     * 隐藏输入法键盘
     */
    public static void hideKeyboard(Activity activity) {
        // When nothing has focus, a new View stands in so getWindowToken is not called on null.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow((activity.getCurrentFocus() == null ? new View(activity) : activity.getCurrentFocus()).getWindowToken(), 0);
    }

    /**
     * Pixel size of the QR bitmap, shared between calls; showQrCode recomputes both from the
     * size300 dimension every time.
     */
    private static int qrWidth, qrHeight;

    /**
     * 显示二维码
     */
    public static void showQrCode(Context context, ImageView imageView, String url) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // 设置QR二维码参数
        try {
            Hashtable<EncodeHintType, Object> qrParam = new Hashtable<>();
            // UTF-8 lets non-ASCII text in url be encoded.
            qrParam.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 设置QR二维码的宽度和高度
            qrWidth = (int) context.getResources().getDimension(R.dimen.size300);
            qrHeight = (int) context.getResources().getDimension(R.dimen.size300);

            // encode scales the QR modules to fill the requested size, giving one boolean per
            // pixel; an empty url makes ZXing throw IllegalArgumentException, which reaches the
            // caller.
            BitMatrix qrCodeMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, qrWidth, qrHeight, qrParam);
            // Row-major ARGB array: pixel (x, y) is at y * qrWidth + x, e.g. x = 2, y = 1 on a
            // 300-pixel-wide image is index 302.
            int[] pixels = new int[qrWidth * qrHeight];
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (qrCodeMatrix.get(x, y)) {
                        pixels[y * qrWidth + x] = 0xff000000;//黑色
                    } else {
                        pixels[y * qrWidth + x] = 0xffffffff;//白色
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            // The stride equals qrWidth because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the ImageView keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    /**
     * One toast is reused across calls, so a new message replaces the visible text instead of
     * queueing another toast.
     */
    private static Toast toast;

    /**
     * 显示提示语
     */
    public static void showToast(Context context, String msg, boolean largeText) {
        // The toast keeps the Context from the first call for as long as it is reused.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

            // Text size is set only when the toast is first built; a later largeText value has no
            // effect. A toast without a view (Android 11+ text toasts) shows at its default size.
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            if (largeText && linearLayout != null) {
                TextView messageTextView = (TextView) linearLayout.getChildAt(0);
                messageTextView.setTextSize(25);
            }
        } else toast.setText(msg);
        // Gravity is set again on every call, so each message appears centered.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 判断输入法键盘是否弹出
     */
    public static boolean isKeyboardShown(Activity activity, int maxHeight) {
        // The answer depends on the caller's pixel threshold; e.g. a gap of 820 with maxHeight 200
        // counts as shown.
        return getKeyboardHeight(activity) >= maxHeight;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // getAllNetworkInfo lists every network type; the first one found in the CONNECTED state
        // makes the method return true.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for (NetworkInfo info : mNetworkInfo) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Estimates the keyboard height as the content view's bottom minus the bottom of the visible
     * window frame; e.g. 1920 and 1100 give 820.
     */
    private static int getKeyboardHeight(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content);
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = contentView.getBottom();
        return screenHeight - rect.bottom;
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        // Stays null if the package lookup fails, so callers receive null instead of a version
        // name.
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * MD5  32位加密
     */
    public static String md5(String string) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException algorithmException) {
            System.out.println("NoSuchAlgorithmException caught!");
            // If MD5 is unavailable, the whole process exits instead of returning.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] hash = digest.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a";
            // MD5's 16 bytes give 32 characters.
            if (Integer.toHexString(0xFF & hash[i]).length() == 1)
                hexString.append("0").append(Integer.toHexString(0xFF & hash[i]));
            else
                hexString.append(Integer.toHexString(0xFF & hash[i]));
        }
        return hexString.toString().toLowerCase();
    }
}
