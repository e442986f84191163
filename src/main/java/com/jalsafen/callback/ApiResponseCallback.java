/*
 * Bridges an xUtils string-response callback to ResultCallback. On success, Gson parses the body
 * into the class given at construction, and both the model and the raw string are passed on. Parse
 * errors and connection errors both end in onFailure. All the callbacks do nothing when callback
 * is null.
 */
package com.jalsafen.callback;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.xutils.common.Callback;

/**
 * Adapts the string response to ResultCallback. Parse errors and network errors both reach callers
 * through onFailure as message strings.
 */
public class ApiResponseCallback<T> implements Callback.CommonCallback<String> {

    private ResultCallback callback;
    private Context context;
    /**
     * The Gson target type; each PayOrderClient call passes its own DTO class here.
     */
    private Class<T> modelClass;

    public ApiResponseCallback(Context context,ResultCallback callback,Class<T> tClass) {
        this.context = context;
        this.callback = callback;
        this.modelClass = tClass;
    }

    @Override
    public void onSuccess(String result) {
        if(callback != null){
            try {
                Log.d("x","responseInfo.result-->"+result);
                //这里用自己的json解析工具包和解析方法就可以了
                Gson gson = new Gson();
                // callback.onSuccess runs inside the try, so a JsonSyntaxException thrown by the
                // caller's own handler is also reported as the parse-error message.
                callback.onSuccess(gson.fromJson(result.toString(), modelClass),result);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                callback.onFailure("解析出错!");
            }
        }

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if(callback != null){
            Log.d("x","连接服务器失败!");
            // The failure message is whatever the Throwable carries, which may be null.
            callback.onFailure(ex.getMessage());
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

}
