/*
 * Shows a ConversationFragment opened with the mod arguments under a localized mod title, with
 * back and close on the actionbar. showActivity starts it from another activity with a slide
 * animation.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.dalrolio.ecg.chatui.fragment.ConversationFragment;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import skin.support.annotation.Skinable;

/**
 * The mod conversation list: a ConversationFragment with the mod arguments.
 */
@Skinable
public class ModConversationActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Used only as the log tag for start failures.
     */
    private final static String TAG = "ModActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_block_conversation);
        // Tagged by class name so a recreated activity finds the restored fragment instead of
        // adding a second one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ConversationFragment.class.getName());
        if (fragment == null) {
            fragment = ConversationFragment.newInstance();
            // Arguments must be set before the fragment is added, since the fragment reads them
            // once attached.
            fragment.setArguments(ConversationFragment.getModArgs());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_fragment_container, fragment, ConversationFragment.class.getName())
                    .commit();
        }
        Actionbar actionbar = findViewById(R.id.ecg_chatui_actionbar);
        actionbar.setTitle(LanguageManager.getLangKey(LanguageKey.KEY_MOD));
        // No detail button is handled here; only back and close react.
        actionbar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ecg_chatui_actionbar_back) {
            onBack();
        } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
            onClose();
        }
    }

    /**
     * A null or finishing activity is ignored, and exceptions from the start are only logged.
     */
    public static void showActivity(Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.startActivity(new Intent(activity, ModConversationActivity.class));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
