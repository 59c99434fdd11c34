/*
 * Reuses the anti-addiction screen under the tourist title, taking its action and text from the
 * dc_action and dc_view intent extras. When the action is "2" it first writes a tourist tag, the
 * action and the view to shared preferences, and then calls show in forced mode.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.data.sdk.utils.SPUtils;
import com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity;
import com.obratix.android.proxy.R;

/**
 * 游客限制页面 (intent "touristLimit"): shows dc_view; action 2 blocks the game like the anti-addiction
 * screen and is saved for Main.appOnline.
 */
public class TouristActivity extends BSGameAntiIndulegnceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate already inflates the layout and, without an antiModle extra, calls
        // show once with the anti-addiction title and an empty message; the show call below
        // overwrites the title, text, button and mForced.
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("dc_action");
        String view = getIntent().getStringExtra("dc_view");
        // A missing extra gives a null action, which compares unequal, so the screen falls back to
        // a plain confirm.
        boolean forced = TextUtils.equals(action, "2");
        if (forced) {
            // The parent stores isUserKill plus dc_type, while this path stores isTouristKill and
            // writes no dc_type.
            SPUtils.put(this, "u3dTag", "isTouristKill");
            SPUtils.put(this, "dc_action", action);
            SPUtils.put(this, "dc_view", view);
        }
        // A missing dc_view extra gives null, which TextView shows as empty text.
        show(R.string.dc_tourist_title, view, forced);
    }
}
