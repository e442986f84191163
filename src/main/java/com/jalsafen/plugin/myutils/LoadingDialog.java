/*
 * Shows a full-screen modal dialog with a spinning ProgressWheel that counts down seconds, and
 * tears it down either when the caller calls release or when the countdown nears zero. show
 * inflates the layout, starts a 60-second LoadingTimer that writes the remaining seconds onto the
 * wheel, and keeps the wheel, timer and dialog in fields. release cancels the timer, stops the
 * wheel and then calls dismiss, which closes the dialog and clears its reference.
 */
package com.jalsafen.plugin.myutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.todddavies.components.progressbar.ProgressWheel;
import com.jalsafen.plugin.R;

/**
 * 加载进度提示窗口
 */
public class LoadingDialog {

    private ProgressWheel pw_spinner;
    private Dialog dialog;
    private LoadingTimer timer;

    public Dialog show(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_loading_time, null);
        pw_spinner = (ProgressWheel) layout.findViewById(R.id.pw_spinner);
        pw_spinner.setSpinSpeed(10);
        pw_spinner.spin();

        // 60000 ms in all with a tick every 1000 ms; the label counts down from about 60 seconds,
        // and release runs on the tick that reaches 1 or less.
        timer = new LoadingTimer(60000, 1000, pw_spinner);
        timer.start();

        dialog = new Dialog(context, R.style.CustomProgressDialog);
        dialog.setCancelable(true);
        // The back button can cancel the dialog but outside taps cannot; cancelling does not stop
        // the timer, so its tick still calls release later.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
        return dialog;
    }

    /**
     * Non-static so that onTick can call the outer release; it holds the wheel it labels.
     */
    public class LoadingTimer extends CountDownTimer {

        private ProgressWheel wheel;
        private long secondsLeft;

        public LoadingTimer(long millisInFuture, long countDownInterval, ProgressWheel wheel) {
            super(millisInFuture, countDownInterval);
            this.wheel = wheel;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            secondsLeft = millisUntilFinished / 1000;
            wheel.setText(secondsLeft + "秒");
            // Because release cancels the timer here, onFinish is not reached, and the dialog
            // closes about a second before the full 60 s.
            if (secondsLeft <= 1) {
                release();
            }
        }
    }

    /**
     * 关闭
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                // Unwrapping the dialog's ContextWrapper exposes the host, so the check below can
                // see an Activity.
                Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                // 宿主 Activity 已结束或销毁时不再关闭
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
            // The reference is cleared even when nothing was dismissed, so a second dismiss or
            // release does nothing.
            dialog = null;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pw_spinner != null) {
            pw_spinner.stopSpinning();
            pw_spinner = null;
        }
        dismiss();
    }
}
