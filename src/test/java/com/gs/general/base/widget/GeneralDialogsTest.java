/*
 * Checks the shared progress dialog from DialogUtil and the notify dialog built by
 * GeneralDialogTemplates, reaching the notify dialog's views through ResourceUtil.getId with their
 * resource names.
 */
package com.gs.general.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.gs.general.base.utils.DialogUtil;
import com.obratix.android.uo.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneralDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void progressAndNotifyDialogs() {
        DialogUtil.getInstance().showProgress(activity);
        // showProgress returns nothing, so the dialog is taken from Robolectric's record of the
        // most recently shown one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());

        // With an empty title and empty button text, the title view is hidden and the button falls
        // back to its default label; even with a null listener, the click still closes the dialog.
        Dialog notify = GeneralDialogTemplates.createNotifyDialog(activity, "", "Saved", "", null);
        notify.show();
        TextView title = notify.findViewById(ResourceUtil.getId(activity, "tv_title"));
        TextView button = notify.findViewById(ResourceUtil.getId(activity, "tv_btn"));
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals("确定", button.getText().toString());
        button.performClick();
        assertFalse(notify.isShowing());
    }
}
