package com.jalsafen.plugin.dtos;

import java.io.Serializable;

/**
 * Passed to PayCallback on both success and failure. Money and time are strings too.
 */
public class backToDto implements Serializable{
	public String pay_status;// 支付状态

	public String pay_no;// 格式 ：requestID:0612165639259237

	public String pay_sn;// 订单号

	public String pay_code; // 支付结果码



	public String pay_money; // 格式 ：100.00

	public String buyer_logon_id; // 支付账号

	public String pay_channel;// 支付渠道

	public String pay_time; // 格式 ：2018-01-14 20:52:40

}
