package com.jalsafen.plugin.dtos;

import java.io.Serializable;

/***
 * 订单请求
 *
 */
public class PayOrderDto implements Serializable {
    public String code; //状态码
    public String msg; //消息
    public PayOrder data;

    /**
     * Non-static inner class. Amounts and payment_time are strings and need parsing before use.
     */
    public class PayOrder implements Serializable{
        public String sn; //商户订单号
        public String trade_no; //云平台订单号
        public String third_sn; //第三方订单号
        public String buyer_logon_id; //支付账号
        /**
         * amount is what was due, total_amount what was actually received.
         */
        public String amount; //应收金额
        public String total_amount; //实收金额
        public String coupon_amount; //自主优惠金额
        public String coupon_memo; //自主优惠理由
        public String shop_coupon_amount; //支付优惠金额
        public String shop_coupon_memo; //支付优惠理由
        public String payment_status; //支付状态
        public String payment_method_name; //支付渠道名称
        public String scene_name; //支付交易方式
        public String card_type; //实际使用的银行卡类型(借记卡/信用卡)
        public String payment_time; //支付成功时间
    }
}
