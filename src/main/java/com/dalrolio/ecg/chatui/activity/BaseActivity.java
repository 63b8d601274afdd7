/*
 * Gives chat screens a fixed lifecycle template. onCreate prepares skinning, lets the subclass
 * build its layout, then runs saved-state data loading, action bar wiring and view setup in that
 * order. onNewIntent reruns the same sequence with no saved state. Each resume makes a fresh
 * CompositeDisposable and calls the no-argument initData, and each pause disposes it, so
 * subscriptions added to mDisposable last only while the screen is in the foreground. Finishing
 * plays a slide-out animation.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.skin.SkinManager;
import com.dalrolio.ecg.chatui.utils.GameHelper;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import io.reactivex.disposables.CompositeDisposable;

import skin.support.annotation.Skinable;

@Skinable
public abstract class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    protected Actionbar mActionbar;
    protected CompositeDisposable mDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        SkinManager.checkInit(getApplicationContext());
        super.onCreate(savedInstanceState);

        // createView must set the content view before init runs, because initActionbarView looks
        // the action bar up by id and would get null without a layout.
        createView();
        init(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Storing the new intent lets initData read its extras through getIntent. A null bundle is
        // passed because a new intent brings no saved state.
        setIntent(intent);
        init(null);
    }

    private void init(Bundle savedInstanceState) {
        initData(savedInstanceState);
        initActionbarView();
        initView();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // initDisposable disposes any earlier container before creating a new one, because a
        // disposed CompositeDisposable disposes anything later added to it.
        initDisposable();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearDisposable();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    protected abstract void createView();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initData();

    protected void onDetail() {
    }

    protected void onBack() {
        finish();
    }

    protected void onClose() {
        GameHelper.showGameActivity(this);
    }

    protected void initActionbarView() {
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        // A single listener dispatches on the id of the view passed in, routing detail, back and
        // close to the overridable hooks. Any other id is ignored.
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_detail) {
                    onDetail();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                }
            }
        });
    }

    private void initDisposable() {
        clearDisposable();
        mDisposable = new CompositeDisposable();
    }

    private void clearDisposable() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    protected void setActionbar(CharSequence title) {
        // Guarded because mActionbar stays null until initActionbarView has run.
        if (mActionbar != null) {
            mActionbar.setTitle(title);
        }
    }
}
