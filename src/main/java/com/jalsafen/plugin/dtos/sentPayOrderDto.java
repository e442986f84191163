/*
 * Carries the fields sent when submitting an order: aggregate order number, appid, timestamp and
 * secret, all as strings.
 */
package com.jalsafen.plugin.dtos;

import java.io.Serializable;

/***
 * 订单提交
 *
 */

public class sentPayOrderDto implements Serializable {
    public String  order_no; //聚合单号
    public String appid;
    public String timestamp; //时间戳
    public String secret; //秘钥
}
