package com.jalsafen.plugin.dtos;

import java.io.Serializable;

/***
 * 订单请求
 *
 */

public class AddPayOrderDto implements Serializable {
    public String code; //状态码
    public String msg; //消息
    public String pay_type; //支付方式
    public String pay_name; //支付名称
    /**
     * Payment details. mData is a non-static inner class, so each instance belongs to an enclosing
     * AddPayOrderDto.
     */
    public mData data;
    public String order_no; //聚合单
    public String order_data; //透传数据

    public class mData implements Serializable{
        public String sn; //商户订单号
        public String trade_no; //云平台订单号
        public String third_sn; //第三方订单号
        public String buyer_logon_id; //支付账号
        /**
         * Amounts are strings and must be parsed before arithmetic. total_amount is what was
         * actually received, amount what was due.
         */
        public String total_amount; //实收金额
        public String amount; //应收金额
        public String coupon_amount; //自主优惠金额
        public String coupon_memo; //自主优惠理由
        public String shop_coupon_amount; //支付优惠金额
        public String shop_coupon_memo; //支付优惠理由
        public String memo; //备注
        public String time;
        public String payment_status; //支付状态
        public String trade_date;
        public String scene_name; //支付交易方式
        public String payment_method_name; //支付渠道名称（跟着交易方式走）
        public String payer; //出资方（跟着交易方式走）
        public String confirm_code;
    }

    public class Error implements Serializable{
        public String err_code_des; //出错原因描述
        public String return_code; //支付宝/微信错误码
        public String return_msg; //对应错误码文描信息
    }
}
