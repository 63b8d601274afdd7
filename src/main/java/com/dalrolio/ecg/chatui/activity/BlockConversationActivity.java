/*
 * Hosts a ConversationFragment configured with block arguments beneath an action bar that handles
 * back and close. On first creation it adds the fragment to the container under its class-name
 * tag. After recreation it looks up the fragment the manager restored under that tag. It applies
 * the block arguments on both paths. showActivity launches the screen with a right-to-left slide.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.dalrolio.ecg.chatui.fragment.ConversationFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import skin.support.annotation.Skinable;

/**
 * 拉黑名单
 */
@Skinable
public class BlockConversationActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = "BlockActivity";
    private Actionbar mActionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_block_conversation);
        initFragment(savedInstanceState);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initFragment(Bundle savedInstanceState) {
        Fragment fragment;
        // A null bundle means first launch. Otherwise the fragment manager has already restored
        // the fragment, and adding another would stack a duplicate in the container.
        if (savedInstanceState == null) {
            fragment = ConversationFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_fragment_container, fragment, ConversationFragment.class.getName())
                    .commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(ConversationFragment.class.getName());
        }
        // Set on both branches so a restored fragment is also given the block arguments.
        fragment.setArguments(ConversationFragment.getBlockArgs());
    }

    private void initView() {
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey(""));
        mActionbar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ecg_chatui_actionbar_add) {

        } else if (v.getId() == R.id.ecg_chatui_actionbar_back) {
            onBack();
        } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
            onClose();
        }
    }

    public static void showActivity(Activity activity) {
        try {
            // Returns early for a null or finishing caller. Any failure while launching is logged
            // rather than thrown.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent(activity, BlockConversationActivity.class);
            activity.startActivity(intent);
            // Enters from the right, the reverse of the slide that BaseFragmentActivity.finish
            // plays on exit.
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
