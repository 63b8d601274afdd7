/*
 * Base for fragment-hosting chat screens. It prepares skinning ahead of super.onCreate and plays a
 * left-to-right slide on finish. It also gives subclasses back and close hooks: back finishes the
 * screen, and close hands off to GameHelper's game screen.
 */
package com.dalrolio.ecg.chatui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.skin.SkinManager;
import com.dalrolio.ecg.chatui.utils.GameHelper;

import skin.support.annotation.Skinable;

@Skinable
public class BaseFragmentActivity extends FragmentActivity {

    private static final String TAG = "BaseFragmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        SkinManager.checkInit(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses these animations instead of the default
        // transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    protected void onBack() {
        finish();
    }

    protected void onClose() {
        GameHelper.showGameActivity(this);
    }
}
