package com.jalsafen.plugin.callback;

import com.jalsafen.plugin.dtos.backToDto;

/**
 * 支付结果回调
 *
 */
public interface PayCallback {

    /**
     * 支付成功
     * @param obj 支付结果
     */
    void onPaySuccess(backToDto obj);

    /**
     * 支付失败
     * @param msg 支付结果
     */
    void onPayFailure(backToDto msg);

}
