package com.jalsafen.callback;

/**
 * The payment server's order calls; XddApp hands out its PayOrderClient through this interface.
 */
public interface PayOrderApi {

    /**
     * 查询订单，传聚合单号 order_no
     */
    void queryOrder(String appid, String timestamp, String apikey, String out_trade_no, ResultCallback callback);

    /**
     * 创建支付订单
     */
    void addPayOrder(String appid, String timestamp, String apikey, String payType, String scanCode,
                     String subject, String body, String no_discount, String version, String amount, String out_trade_no,
                     String tag, String productType, ResultCallback callback);

    /**
     * 查询订单，传商户订单号 third_no
     */
    void queryThirdOrder(String appid, String timestamp, String apikey, String third_no, ResultCallback callback);
}
