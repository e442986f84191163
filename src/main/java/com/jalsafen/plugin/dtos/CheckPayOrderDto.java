/*
 * Holds the reply to an order status query: a status code and message, a two-level string map
 * named print, and the order details in data, with every amount and time kept as text.
 */
package com.jalsafen.plugin.dtos;

import java.io.Serializable;
import java.util.Map;

/***
 * 查询订单
 *
 */
public class CheckPayOrderDto implements Serializable {
    public String code; //状态码
    public String msg; //消息
    public Map<String, Map<String,String>> print;
    public CheckPayOrder data;

    /**
     * Non-static inner class, so each instance belongs to an enclosing CheckPayOrderDto; amounts
     * such as total_amount and amount are strings, so callers must parse them before doing
     * arithmetic.
     */
    public class CheckPayOrder implements Serializable{
        public String trade_no; //云平台订单号
        public String third_sn; //第三方订单号
        public String buyer_logon_id; //支付账号
        public String total_amount; //实收金额
        public String amount; //应收金额
        public String coupon_amount; //自主优惠金额
        public String coupon_memo; //自主优惠理由
        public String shop_coupon_amount; //支付优惠金额
        public String shop_coupon_memo; //支付优惠理由
        public String memo; //备注
        public String time;
        public String trade_date;
        public String scene_name; //支付交易方式
        public String payer; //出资方（跟着交易方式走）
        public String confirm_code;
    }
}
