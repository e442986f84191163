/*
 * Holds an order list reply: a status code, a message and a list of order rows.
 */
package com.jalsafen.plugin.dtos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单列表
 */
public class OrderListDto implements Serializable {
    public String code;
    public String msg;
    public ArrayList<OrderListChild> data;

    /**
     * Static nested class, so rows can be built without an outer object; unlike the outer class,
     * it is not Serializable.
     */
    public static class OrderListChild{
        public String id;
        public String amount;  //订单金额
        public String paymentStatus; //支付状态
        public String paymentMethod; //支付方式
        public String createDate; //创建时间
    }
}
