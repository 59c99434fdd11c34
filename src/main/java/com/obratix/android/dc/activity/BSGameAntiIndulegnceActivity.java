/*
 * Joins the view text of every AntiModel in the intent's list, one per line, and switches to
 * forced mode when any entry's action is "2", keeping the view of the last such entry. In forced
 * mode it writes the kill tag, action, view and sdkType to shared preferences before show sets up
 * the single button. show records the forced flag that both the button handler and onBackPressed
 * read, and subclasses call it to reuse the layout. When forced, the button calls exitGame, which
 * records an exit flag and may notify DataCollect's exit listener.
 */
package com.obratix.android.dc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.data.sdk.api.BaseContext;
import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.utils.SPUtils;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.proxy.R;

/**
 * 防沉迷页面. Shows the views of the events in "antiModle". Action 1 (二次确认) only needs a confirm;
 * action 2 (强制拦截) can only be left by exiting the game, and is saved so that Main.appOnline opens it
 * again until the game exits.
 */
public class BSGameAntiIndulegnceActivity extends Activity {

    /**
     * Set only by show and read later by the click handler and onBackPressed, so show must run
     * before either one.
     */
    private boolean mForced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_limit);
        StringBuilder text = new StringBuilder();
        String forcedView = null;
        AntiModel antiModel = (AntiModel) getIntent().getSerializableExtra("antiModle");
        if (antiModel != null) {
            // Example: entries with actions 1, 2, 2 and views A, B, C give the text "A\nB\nC" and
            // forcedView C, because each match overwrites the previous one.
            for (AntiModel anti : antiModel.mAntiModelList) {
                // A newline goes only between entries, so the text never starts or ends with a
                // break.
                if (text.length() > 0) text.append('\n');
                text.append(anti.view);
                // The comparison accepts nulls, so an entry with no action never forces.
                if (TextUtils.equals(anti.action, "2")) forcedView = anti.view;
            }
        }
        if (forcedView != null) {
            SPUtils.put(this, "u3dTag", "isUserKill");
            SPUtils.put(this, "dc_action", "2");
            SPUtils.put(this, "dc_view", forcedView);
            // Stored as an int; -1 stands for a launch without the sdkType extra.
            SPUtils.put(this, "dc_type", getIntent().getIntExtra("sdkType", -1));
        }
        // A non-null forcedView is the only test for forced mode, so forced mode always comes with
        // the four stored preferences.
        show(R.string.dc_anti_title, text.toString(), forcedView != null);
    }

    /**
     * Subclasses call this after super.onCreate to replace the title, message and button; each
     * call attaches a new click listener and resets mForced.
     */
    protected void show(int title, String message, boolean forced) {
        mForced = forced;
        ((TextView) findViewById(R.id.dc_limit_title)).setText(title);
        ((TextView) findViewById(R.id.dc_limit_message)).setText(message);
        Button button = findViewById(R.id.dc_limit_button);
        button.setText(forced ? R.string.dc_limit_exit : R.string.dc_limit_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field, not the parameter, so the latest show call decides what any
                // click does.
                if (mForced) {
                    exitGame();
                }
                // finish runs in both modes; in forced mode it runs after exitGame has saved the
                // flag and perhaps notified the listener.
                finish();
            }
        });
    }

    /**
     * The game is told to exit unless its app id is in the CDN's disable-exit list.
     */
    private void exitGame() {
        // Written before the listener check, so the flag is saved even when no listener is set or
        // enableExitGame returns true.
        SPUtils.put(this, "onExit", "1");
        DataCollect dataCollect = DataCollect.getInstance();
        // Without params on DataCollect the app id stays null and is passed on as null.
        String appId = dataCollect.dataParamsModel == null ? null : dataCollect.dataParamsModel.getApp_id();
        // The listener fires only when one is set and enableExitGame returns false for this app
        // id.
        if (dataCollect.mExitListener != null && !BaseContext.getInstance().enableExitGame(appId)) {
            dataCollect.mExitListener.onExit();
        }
    }

    @Override
    public void onBackPressed() {
        // 强制拦截时不能返回游戏
        if (!mForced) {
            super.onBackPressed();
        }
    }
}
