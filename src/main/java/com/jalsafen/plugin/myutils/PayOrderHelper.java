/*
 * Runs a payment flow through the SDK client obtained from XddApp and reports the outcome through
 * callbacks. createPayOrder submits an order; when creation succeeds it starts checkPayOrder,
 * which posts a delayed message to the caller's Handler whenever the status reply is "1013". On a
 * transport failure, createPayOrder falls back to payOrderSimple after two seconds. Each reply
 * handler copies reply fields into the caller's backToDto, writes AppUtils.lastResponse and
 * reports; payOrderSimple and checkPayOrder report through the static callback that createPayOrder
 * stores, so createPayOrder must run first. payOrder is a separate path that reports to the
 * Context itself, cast to the plugin's PayCallback.
 */
package com.jalsafen.plugin.myutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.LogUtils;
import com.jalsafen.callback.ResultCallback;
import com.jalsafen.plugin.dtos.AddPayOrderDto;
import com.jalsafen.plugin.dtos.CheckPayOrderDto;
import com.jalsafen.plugin.dtos.PayOrderDto;
import com.jalsafen.plugin.dtos.backToDto;
import com.jalsafen.plugin.dtos.sentPayOrderDto;

public class PayOrderHelper {

    /**
     * Set only by createPayOrder and read by payOrderSimple, checkPayOrder and the create reply;
     * replies that arrive before any createPayOrder call find it null.
     */
    private static PayCallback callback; //支付回调
    /**
     * The Handler from the latest createPayOrder call, passed on to checkPayOrder for its delayed
     * re-query message.
     */
    private static Handler handler;//重试轮询辅助
    /**
     * Listener taken from the Context in payOrder; each payOrder call replaces it.
     */
    private static com.jalsafen.plugin.callback.PayCallback payListener;//支付回调监听

    /**
     * Pays by order number and reports through the Context, which must implement
     * com.jalsafen.plugin.callback.PayCallback
     * or the cast fails before any request is sent. The loading dialog, if given, is released on
     * every reply.
     */
    public static void payOrder(Context context, LoadingDialog loadingDialog, String appid, String timestamp, String secret, String order_no, backToDto payDto) {
        payListener = (com.jalsafen.plugin.callback.PayCallback) context;
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onSuccess(Object result, String response) {
                LogUtils.d("-----response_params_onSuccess:----\n" + result + "\n" + response);
                if (loadingDialog != null) {
                    loadingDialog.release();
                }
                // An empty reply only shows a toast and stores a 4002 JSON in lastResponse; the
                // listener is not called.
                if (result == null) {
                    AppUtils.showToast(context, "支付异常,服务器没有返回数据", AppUtils.largeText);
                    AppUtils.lastResponse = "{\"code\":\"4002\",\"msg\":\"支付异常,服务器没有返回数据\"}";
                } else {
                    AppUtils.lastResponse = response;
                    PayOrderDto out;
                    try {
                        // A result of another type fails this cast; the exception is caught, and
                        // the result is a toast and a 4001 JSON with no listener call.
                        out = (PayOrderDto) result;
                    } catch (Exception e) {
                        AppUtils.showToast(context, "支付异常,解析出错", AppUtils.largeText);
                        AppUtils.lastResponse = "{\"code\":\"4001\",\"msg\":\"支付异常,解析出错\"}";
                        e.printStackTrace();
                        return;
                    }
                    String code = out.code;
                    // Code "0" with data fills every payment field from the reply, including the
                    // serial number in pay_sn.
                    if ("0".equals(code) && null != out.data) {
                        payDto.pay_money = out.data.amount;
                        payDto.pay_no = out.data.trade_no;
                        payDto.pay_channel = out.data.scene_name;
                        payDto.pay_time = out.data.payment_time;
                        payDto.buyer_logon_id = out.data.buyer_logon_id;
                        payDto.pay_status = out.msg;
                        payDto.pay_code = out.code;
                        payDto.pay_sn = out.data.sn;
                        payListener.onPaySuccess(payDto);
                    } else if ("1013".equals(code)) {
                        payDto.pay_money = "";
                        payDto.pay_no = "";
                        payDto.pay_channel = "";
                        payDto.pay_time = "";
                        payDto.pay_sn = "";
                        payDto.pay_status = out.msg;
                        payDto.pay_code = out.code;
                        payListener.onPaySuccess(payDto);
                    } else if ("3".equals(out.code)) {
                        payDto.pay_money = "";
                        payDto.pay_no = "";
                        payDto.pay_channel = "";
                        payDto.pay_time = "";
                        payDto.pay_sn = "";
                        payDto.pay_code = "0001";
                        payDto.pay_status = "当前收银员已在其它的设备登录并使用享钱支付，请更换收银员！";
                        payListener.onPayFailure(payDto);
                    } else {
                        payDto.pay_money = "";
                        payDto.pay_no = "";
                        payDto.pay_channel = "";
                        payDto.pay_time = "";
                        payDto.pay_sn = "";
                        payDto.pay_status = out.msg;
                        payDto.pay_code = out.code;
                        payListener.onPaySuccess(payDto);
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                // On a transport failure the error text goes to lastResponse and a toast is shown;
                // the listener is not called.
                LogUtils.d("-----response_params_onFailure:----\n" + error.toString());
                AppUtils.lastResponse = error.toString();
                if (loadingDialog != null) {
                    loadingDialog.release();
                }
                AppUtils.showToast(context, "支付异常,连接远程服务失败", AppUtils.largeText);
            }
        };
        // 支付，传order_no
        XddApp.getInstance().getSdkClient().queryThirdOrder(appid, timestamp, secret, order_no, listener);
    }

    /**
     * Runs the same order-number query as payOrder but reports through the static callback, with
     * no loading dialog; every outcome except a failed cast reaches the callback, and only code
     * "0" with data counts as success.
     */
    public static void payOrderSimple(Context context, String appid, String timestamp, String secret, String order_no, backToDto payDto) {
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onSuccess(Object result, String response) {
                LogUtils.d("-----response_params_onSuccess:----\n" + result + "\n" + response);
                if (result == null) {
                    AppUtils.showToast(context, "支付异常,服务器没有返回数据", AppUtils.largeText);
                    AppUtils.lastResponse = "{\"code\":\"4002\",\"msg\":\"支付异常,服务器没有返回数据\"}";
                    payDto.pay_code = "4002";
                    payDto.pay_status = "支付异常,服务器没有返回数据";
                    callback.onFailure(payDto);
                } else {
                    AppUtils.lastResponse = response;
                    PayOrderDto out;
                    try {
                        out = (PayOrderDto) result;
                    } catch (Exception e) {
                        AppUtils.showToast(context, "支付异常,解析出错", AppUtils.largeText);
                        AppUtils.lastResponse = "{\"code\":\"4001\",\"msg\":\"支付异常,解析出错\"}";
                        e.printStackTrace();
                        return;
                    }
                    String code = out.code;
                    if ("0".equals(code) && null != out.data) {
                        payDto.pay_money = out.data.amount;
                        payDto.pay_no = out.data.trade_no;
                        payDto.pay_channel = out.data.scene_name;
                        payDto.pay_time = out.data.payment_time;
                        payDto.buyer_logon_id = out.data.buyer_logon_id;
                        payDto.pay_status = out.msg;
                        payDto.pay_code = out.code;
                        payDto.pay_sn = out.data.sn;
                        callback.onSuccess(payDto);
                    } else if ("1013".equals(code)) {
                        payDto.pay_money = "";
                        payDto.pay_no = "";
                        payDto.pay_channel = "";
                        payDto.pay_time = "";
                        payDto.pay_sn = "";
                        // Unlike payOrder, "1013" counts as a failure here, and a new line asking
                        // the user to pay again is appended to the server message.
                        payDto.pay_status = out.msg + "\n请重新支付";
                        payDto.pay_code = out.code;
                        callback.onFailure(payDto);
                    } else if ("3".equals(out.code)) {
                        payDto.pay_money = "";
                        payDto.pay_no = "";
                        payDto.pay_channel = "";
                        payDto.pay_time = "";
                        payDto.pay_sn = "";
                        payDto.pay_code = "0001";
                        payDto.pay_status = "当前收银员已在其它的设备登录并使用享钱支付，请更换收银员！";
                        callback.onFailure(payDto);
                    } else {
                        payDto.pay_money = "";
                        payDto.pay_no = "";
                        payDto.pay_channel = "";
                        payDto.pay_time = "";
                        payDto.pay_sn = "";
                        payDto.pay_status = out.msg + "\n请重新支付";
                        payDto.pay_code = out.code;
                        callback.onFailure(payDto);
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.d("-----response_params_onFailure:----\n" + error.toString());
                AppUtils.lastResponse = error.toString();
                // "0003" marks a transport failure; the error text is appended to the status so
                // the cause is shown.
                payDto.pay_code = "0003";
                payDto.pay_status = "支付异常,连接远程服务失败:\n" + error.toString();
                callback.onFailure(payDto);
            }
        };
        // 支付，传order_no
        XddApp.getInstance().getSdkClient().queryThirdOrder(appid, timestamp, secret, order_no, listener);
    }

    /**
     * Queries the status of an order that createPayOrder created. secret, order_no and amount are
     * captured for the retry message and for the amount shown on a transport failure; results go
     * to the static callback.
     */
    public static void checkPayOrder(final Handler handler, Context context, String appid, String timestamp, final String secret, final String order_no, final String amount, backToDto payDto) {
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onSuccess(Object result, String response) {
                LogUtils.d("-----response_params_onSuccess:----\n" + result + "\n" + response);
                if (result == null) {
                    AppUtils.showToast(context, "支付异常,服务器没有返回数据", AppUtils.largeText);
                    AppUtils.lastResponse = "{\"code\":\"4002\",\"msg\":\"支付异常,服务器没有返回数据\"}";
                    payDto.pay_code = "4002";
                    payDto.pay_status = "支付异常,服务器没有返回数据";
                    callback.onFailure(payDto);
                } else {
                    AppUtils.lastResponse = response;
                    CheckPayOrderDto out = (CheckPayOrderDto) result;
                    if (null == out) {
                        AppUtils.showToast(context, "支付异常,解析出错", AppUtils.largeText);
                        AppUtils.lastResponse = "{\"code\":\"4001\",\"msg\":\"支付异常,解析出错\"}";
                    } else {
                        String code = out.code;
                        if ("0".equals(code) && null != out.data) {
                            payDto.pay_money = out.data.amount;
                            payDto.pay_code = out.code;
                            payDto.pay_status = out.msg;
                            payDto.pay_channel = out.data.scene_name;
                            payDto.pay_no = out.data.trade_no;
                            // This path takes the time from trade_date and does not write pay_sn.
                            payDto.pay_time = out.data.trade_date;
                            payDto.buyer_logon_id = out.data.buyer_logon_id;
                            callback.onSuccess(payDto);
                        } else if ("1013".equals(code)) {
                            // 一秒后再次查询
                            sentPayOrderDto payOrderDto = new sentPayOrderDto();
                            payOrderDto.appid = appid;
                            // A fresh timestamp is taken for the next query, and appid, secret and
                            // order_no are reused. This method does not query again itself: it
                            // posts a what-0 message carrying these fields, delivered to the
                            // handler after 1000 ms.
                            payOrderDto.timestamp = AppUtils.elapsedMillis() + "";
                            payOrderDto.secret = secret;
                            payOrderDto.order_no = order_no;
                            Message message = handler.obtainMessage(0);
                            message.obj = payOrderDto;
                            handler.sendMessageDelayed(message, 1000);
                            // onRetry is called before pay_code and pay_status take this reply's
                            // values; neither onSuccess nor onFailure runs for this round.
                            callback.onRetry();

                            payDto.pay_code = out.code;
                            payDto.pay_status = out.msg;
                        } else if ("3".equals(out.code)) {
                            // Code "3" is rewritten to "0001" with the fixed message about the
                            // cashier being logged in on another device.
                            payDto.pay_code = "0001";
                            payDto.pay_status = "当前收银员已在其它的设备登录并使用享钱支付，请更换收银员！";
                            callback.onFailure(payDto);
                        } else {
                            payDto.pay_code = out.code;
                            payDto.pay_status = out.msg;
                            callback.onFailure(payDto);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.d("-----response_params_onFailure:----\n" + error.toString());
                AppUtils.lastResponse = error.toString();
                // amount is an integer string divided by 100; e.g. "1250" gives 12.5, formatted as
                // "12.50", and "1200" gives "12". A non-integer string throws
                // NumberFormatException.
                payDto.pay_money = AppUtils.formatAmount(Integer.parseInt(amount) * 0.01);
                payDto.pay_code = "0003";
                payDto.pay_status = "支付异常,连接远程服务失败:\n" + error.toString();
                callback.onFailure(payDto);
            }
        };
        // 查询订单
        XddApp.getInstance().getSdkClient().queryOrder(appid, timestamp, secret, order_no, listener);
    }

    /**
     * Starts the flow. Storing callback and handler in the static fields means replies to any
     * earlier order also report through the newest ones.
     */
    public static void createPayOrder(final Handler handler, final Context context, String appid, String timestamp, final String secret, String payType, String scanCode, String subject
            , String body, String code, final String amount, String out_trade_no, backToDto payDto
            , String goodsTag, String productType, PayCallback callback) {
        PayOrderHelper.callback = callback;
        PayOrderHelper.handler = handler;

        final ResultCallback listener = new ResultCallback() {

            @Override
            public void onSuccess(Object result, String response) {
                LogUtils.d("-----response_params_onSuccess:----\n" + result + "\n" + response);
                if (result == null) {
                    AppUtils.showToast(context, "支付异常,服务器没有返回数据", AppUtils.largeText);
                    AppUtils.lastResponse = "{\"code\":\"4002\",\"msg\":\"支付异常,服务器没有返回数据\"}";
                    payDto.pay_code = "4002";
                    payDto.pay_status = "支付异常,服务器没有返回数据";
                    PayOrderHelper.callback.onFailure(payDto);
                } else {
                    AppUtils.lastResponse = response;

                    AddPayOrderDto out = (AddPayOrderDto) result;
                    if (null == out) {
                        AppUtils.showToast(context, "支付异常,解析出错", AppUtils.largeText);
                        AppUtils.lastResponse = "{\"code\":\"4001\",\"msg\":\"支付异常,解析出错\"}";
                    } else if ("0".equals(out.code) || "10000".equals(out.code)) {
                        // Polls with the server's order number from this reply and a fresh
                        // timestamp; the check reply arrives asynchronously, after the fields
                        // below are set on this thread.
                        checkPayOrder(PayOrderHelper.handler, context, appid, AppUtils.elapsedMillis() + "", secret, out.order_no, amount, payDto);

                        payDto.pay_money = AppUtils.formatAmount(Integer.parseInt(amount) * 0.01);
                        payDto.pay_code = out.code;
                        payDto.pay_status = out.msg;
                        payDto.pay_channel = out.pay_name;
                        payDto.pay_sn = out.order_no;

                        PayOrderHelper.callback.onOrderCreated(out.order_data);

                    } else if ("1000".equals(out.code)) {
                        // Code "1000" is taken as paid immediately: payment details come straight
                        // from the creation reply, and no polling starts.
                        payDto.pay_money = out.data.amount;
                        payDto.pay_sn = out.order_no;
                        payDto.pay_code = out.code;
                        payDto.pay_status = out.msg;
                        payDto.pay_channel = out.data.scene_name;
                        payDto.buyer_logon_id = out.data.buyer_logon_id;
                        payDto.pay_no = out.data.trade_no;
                        payDto.pay_time = out.data.trade_date;

                        PayOrderHelper.callback.onSuccess(payDto);
                    } else if ("3".equals(out.code)) {
                        // Code "3" reports failure with "0001" and the fixed cashier message; the
                        // amount is still filled in from the request.
                        payDto.pay_money = AppUtils.formatAmount(Integer.parseInt(amount) * 0.01);
                        payDto.pay_code = "0001";
                        payDto.pay_status = "当前收银员已在其它的设备登录并使用享钱支付，请更换收银员！";
                        PayOrderHelper.callback.onFailure(payDto);
                    } else {
                        // Any other code reports failure with the server's code and msg, using the
                        // requested amount divided by 100.
                        payDto.pay_money = AppUtils.formatAmount(Integer.parseInt(amount) * 0.01);
                        payDto.pay_code = out.code;
                        payDto.pay_status = out.msg;
                        PayOrderHelper.callback.onFailure(payDto);
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.d("-----response_params_onFailure:----\n" + error.toString());
                AppUtils.lastResponse = error.toString();
                // 两秒后按商户订单号重新发起支付
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the caller's own out_trade_no because this failed reply
                        // carries no server order number; the result reaches the same static
                        // callback.
                        payOrderSimple(context, appid, AppUtils.elapsedMillis() + "", secret, out_trade_no, payDto);
                    }
                }, 2000);
            }
        };
        // 创建支付订单
        XddApp.getInstance().getSdkClient()
                .addPayOrder(appid, timestamp, secret, payType, scanCode, subject, body, "",
                        AppUtils.getVersionName(context.getApplicationContext()), amount, out_trade_no, goodsTag, productType, listener);
    }

    /**
     * 支付回调
     */
    public interface PayCallback {

        /**
         * Called once for each successful creation reply, with that reply's order_data.
         */
        void onOrderCreated(String url);

        /**
         * Called when a query or the creation reply confirms payment, with payDto filled from the
         * server's data.
         */
        void onSuccess(backToDto payDto);//支付成功

        /**
         * Called each time a status check returns "1013" after another check has been scheduled.
         */
        void onRetry();//重试查询

        /**
         * Called for empty replies, transport errors and every non-success code; pay_code and
         * pay_status carry the reason.
         */
        void onFailure(backToDto payDto);//支付失败

    }
}
