/*
 * Exercises two views on a plain Robolectric activity. WxfacePayLoading must inflate exactly one
 * child, and that child holds the loading text. LoadingDialog must count down on its ProgressWheel
 * and close itself on fake time. Calling release twice must be harmless. Once the activity is
 * finishing, dismiss must leave dialogs showing.
 */
package com.jalsafen.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.jalsafen.plugin.myutils.LoadingDialog;
import com.tencent.wxpayface.WxfacePayLoading;
import com.todddavies.components.progressbar.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WeChat face-pay loading view and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void wxfacePayLoadingInflatesItsLayoutByTheLiteralId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty attribute set is enough; the constructor inflates its layout by itself.
        WxfacePayLoading loading = new WxfacePayLoading(activity, Robolectric.buildAttributeSet().build());
        assertEquals(1, loading.getChildCount());
        ArrayList<View> found = new ArrayList<>();
        loading.findViewsWithText(found, "加载中", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void loadingDialogCountsDownAndClosesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog loading = new LoadingDialog();
        Dialog dialog = loading.show(activity);
        ProgressWheel wheel = dialog.findViewById(R.id.pw_spinner);
        assertTrue(dialog.isShowing());
        // After 20 s the wheel shows 39, so the count started at 59, and by 60 s in all the dialog
        // has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("39秒", wheel.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertFalse(dialog.isShowing());

        dialog = new LoadingDialog().show(activity);
        loading = new LoadingDialog();
        Dialog early = loading.show(activity);
        // A second release must not throw, and the dialog is already closed.
        loading.release();
        loading.release();
        assertFalse(early.isShowing());

        activity.finish();
        LoadingDialog left = new LoadingDialog();
        Dialog kept = left.show(activity);
        // Once the activity is finishing, dismiss leaves the new dialog showing, and the dialog
        // from the earlier show stays open too.
        left.dismiss();
        assertTrue(kept.isShowing());
        assertTrue(dialog.isShowing());
    }
}
