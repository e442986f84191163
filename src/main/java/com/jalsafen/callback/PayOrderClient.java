/*
 * Builds signed form POSTs for three order endpoints (query by order number, create order, query
 * by third number) and sends them through xUtils. Each call puts its fields into RequestParams and
 * mirrors them into a map that AppUtils.signParams signs with apikey; the sign is added as one
 * more body field. sendRequest then adds device_id and timeouts, may install TLS settings, and
 * posts asynchronously. ApiResponseCallback parses the reply into the DTO class chosen by each
 * call.
 */
package com.jalsafen.callback;

import android.content.Context;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.jalsafen.plugin.dtos.AddPayOrderDto;
import com.jalsafen.plugin.dtos.CheckPayOrderDto;
import com.jalsafen.plugin.dtos.PayOrderDto;
import com.jalsafen.plugin.myutils.AppUtils;
import com.jalsafen.plugin.myutils.DeviceUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class PayOrderClient implements PayOrderApi {

    /**
     * The payment server that the three order calls go to.
     */
    public static String serverUrl = "https://api.orderpay.example";

    private Context context;
    private int deviceType;

    public PayOrderClient(Context context) {
        this.context = context;
        // Read once from the context at construction.
        this.deviceType = DeviceUtils.getDeviceType(context);
    }

    // Installs the platform's default trust manager and hostname verifier
    private void applyTls(RequestParams httpRequest, boolean isHttps) {
        // When isHttps is false the request is left unchanged. Any exception is only printed, and
        // the request still goes out with its previous socket settings.
        if (isHttps) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                tmf.init((KeyStore) null);
                sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

                httpRequest.setSslSocketFactory(sslContext.getSocketFactory());
                httpRequest.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void queryOrder(String appid, String timestamp, String apikey, String out_trade_no, ResultCallback callback) {
        String requestUrl = serverUrl + "/api/order/query";
        RequestParams request = new RequestParams(requestUrl);
        request.addBodyParameter("appid", appid);
        // The caller's out_trade_no is sent under the field name order_no, and the signature map
        // uses the same name.
        request.addBodyParameter("order_no", out_trade_no);
        request.addBodyParameter("timestamp", timestamp);

        // The signed map must hold the same names and values as the body fields; a field added to
        // only one side gives a sign the server cannot reproduce.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", appid);
        params.put("order_no", out_trade_no);
        params.put("timestamp", timestamp);
        // device_id is signed here, but sendRequest is what passes it to the request. Both read
        // AppUtils.deviceId, so the value must not change in between or the sign will not match.
        params.put("device_id", AppUtils.deviceId);
        String sign = AppUtils.signParams(apikey, params);
        request.addBodyParameter("sign", sign);

        // The response is parsed into CheckPayOrderDto.
        sendRequest(request,new ApiResponseCallback<>(context, callback, CheckPayOrderDto.class));
    }

    @Override
    public void addPayOrder(String appid, String timestamp, String apikey, String payType, String scanCode,
                            String subject, String body, String no_discount, String version, String amount, String out_trade_no,
                            String tag, String productType, ResultCallback callback) {

        String requestUrl = serverUrl + "/api/order/add2";
        RequestParams request = new RequestParams(requestUrl);
        request.addBodyParameter("appid", appid);
        request.addBodyParameter("timestamp", timestamp);
        request.addBodyParameter("pay_type", payType);
        request.addBodyParameter("scan_code", scanCode);
        // The body argument is sent under _params_, amount under money, out_trade_no under
        // third_no and tag under goods_tag; the map below uses the same field names.
        request.addBodyParameter("_params_", body);
        request.addBodyParameter("no_discount", no_discount);
        request.addBodyParameter("version", version);
        request.addBodyParameter("subject", subject);
        request.addBodyParameter("money", amount);
        request.addBodyParameter("third_no", out_trade_no);
        request.addBodyParameter("goods_tag", tag);
        request.addBodyParameter("productType", productType);


        // Mirrors all twelve body fields plus device_id; the order does not matter to the map,
        // only the names and values.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", appid);
        params.put("timestamp", timestamp);
        params.put("pay_type", payType);
        params.put("scan_code", scanCode);
        params.put("no_discount", no_discount);
        params.put("_params_", body);
        params.put("version", version);
        params.put("subject", subject);
        params.put("money", amount);
        params.put("third_no", out_trade_no);
        params.put("goods_tag", tag);
        params.put("device_id", AppUtils.deviceId);
        params.put("productType", productType);
        String sign = AppUtils.signParams(apikey, params);
        request.addBodyParameter("sign", sign);

        // The response is parsed into AddPayOrderDto.
        sendRequest(request,new ApiResponseCallback(context, callback, AddPayOrderDto.class));
    }

    public <T> void sendRequest(RequestParams requestParams,ApiResponseCallback<T> apiResponseCallback) {
        // When offline, only a toast is shown and the callback is never invoked, so the caller
        // gets neither onSuccess nor onFailure; Toast needs a thread with a Looper.
        if(AppUtils.isNetworkConnected(context)){

            requestParams.addBodyParameter("device_id", AppUtils.deviceId);
            // 30000 ms, or 30 seconds, applies to each of connect and read.
            requestParams.setConnectTimeout(30000);
            requestParams.setReadTimeout(30000);
            // TLS settings are applied only when getUri() contains this host prefix.
            applyTls(requestParams,requestParams.getUri().contains("https://api-cs.cloud.partner.example"));
            // The post is asynchronous: this returns at once and the result arrives later through
            // apiResponseCallback, so the log line runs before any response.
            x.http().post(requestParams, apiResponseCallback);
            LogUtils.d("-----request_params:----\n" + requestParams.toString());
        }else{
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void queryThirdOrder(String appid, String timestamp, String apikey, String third_no, ResultCallback callback) {
        // Same pattern as queryOrder, but it looks up by third_no and parses into PayOrderDto.
        String requestUrl = serverUrl + "/api/order/query_third";
        RequestParams request = new RequestParams(requestUrl);
        request.addBodyParameter("appid", appid);
        request.addBodyParameter("third_no", third_no);
        request.addBodyParameter("timestamp", timestamp);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", appid);
        params.put("third_no", third_no);
        params.put("timestamp", timestamp);
        params.put("device_id", AppUtils.deviceId);
        String sign = AppUtils.signParams(apikey, params);
        request.addBodyParameter("sign", sign);

        sendRequest(request,new ApiResponseCallback<>(context, callback, PayOrderDto.class));
    }
}
