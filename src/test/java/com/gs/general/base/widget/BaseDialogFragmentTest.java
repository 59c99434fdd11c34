/*
 * Shows a minimal BaseDialogFragment subclass through the activity's fragment manager and checks
 * how its dialog routes the back key. Page builds a plain TextView as its root and counts
 * onKeyBackEvent calls. The main looper is idled after show and after dismiss so that the fragment
 * transactions actually run.
 */
package com.gs.general.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    public static class Page extends BaseDialogFragment {
        int backs;

        @Override
        public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }

        @Override
        public void initFragmentView() {
        }

        @Override
        public void onKeyBackEvent() {
            backs++;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fullScreenFragmentShowsAndTakesBackOncePerPress() {
        Page page = new Page();
        page.show(activity.getFragmentManager(), "page");
        // show only posts a fragment transaction; idling runs it, which creates the dialog and
        // sets rootView.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.rootView);
        Dialog dialog = page.getDialog();
        assertTrue(dialog.isShowing());

        // A down event followed by its up makes one press; the expected count of one means the
        // handler is not called for both events.
        KeyEvent down = new KeyEvent(100L, 100L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        KeyEvent up = new KeyEvent(100L, 120L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
        dialog.dispatchKeyEvent(down);
        dialog.dispatchKeyEvent(up);
        assertEquals(1, page.backs);
        // Back goes to onKeyBackEvent instead of closing the dialog.
        assertTrue(dialog.isShowing());

        page.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
