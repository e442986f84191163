package com.jalsafen.callback;

/**
 * Failures arrive through onFailure as a message string, not a model.
 */
public interface ResultCallback {

    /**
     * 解析出错或连接服务器失败时，以消息字符串回调到这里
     */
    void onFailure(Object data);

    /**
     * 很多时候，请求回来的结果无法直接转成想要的java对象，比如String，List<Object>，Map<String,Object>等等类型时。
     * 所以这里同时返回了原始的json字符串，可以用其他的json解析方法转化成想要的类型
     *
     * @param data 转化成的java对象
     * @param rawData 原始返回的字符串，主要用于不能直接转化的java对象
     */
    void onSuccess(Object data, String rawData);
}
