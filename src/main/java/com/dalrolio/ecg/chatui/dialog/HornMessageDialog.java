/*
 * Shows a confirmation dialog with a title, a confirm button, an optional cancel button and an
 * optional gold-cost row. onCreate inflates the layout and binds the views; showHornMessageDialog
 * then shows the dialog and fills those views. Confirm, the cancel button and a system cancel such
 * as the back key each run the matching caller listener, when one is given, and then dismiss.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

/**
 * 喇叭消息弹窗
 */

public class HornMessageDialog extends Dialog {

    private static final String TAG = "HornMessageDialog";
    /**
     * Kept so the cancel listener has a View to hand to the caller's callback when the dialog is
     * cancelled without a button.
     */
    private View mRootView;
    private View mOkLayout;
    private TextView mOkView;
    private View mGoldLayout;
    private TextView mGoldView;
    private TextView mCancelView;
    private TextView mTitleView;

    public HornMessageDialog(@NonNull Context context) {
        super(context);
    }

    public HornMessageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected HornMessageDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.ecg_chatui_dialog_chat_message_horn, null);
        mTitleView = mRootView.findViewById(R.id.horn_message_title);
        mOkLayout = mRootView.findViewById(R.id.horn_message_ok_layout);
        mOkView = mRootView.findViewById(R.id.horn_message_ok);
        mGoldLayout = mRootView.findViewById(R.id.horn_message_gold_layout);
        mGoldView = mRootView.findViewById(R.id.horn_message_gold_count);
        mCancelView = mRootView.findViewById(R.id.horn_message_cancel);
        setContentView(mRootView);
    }

    /**
     * Nothing is shown when DialogUtils.checkActivity rejects the context. show() comes first
     * because on the first call it triggers onCreate, which creates the views setHornMessage
     * writes to; filling them earlier would meet null fields.
     */
    public void showHornMessageDialog(String title, boolean showCancel, boolean showGold, int goldCount, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        if (DialogUtils.checkActivity(getContext())) {
            show();
            setHornMessage(title, showCancel, showGold, goldCount, okListener, cancelListener);
        }
    }

    /**
     * Listeners are replaced on every call, so a repeated show uses only the latest callbacks.
     */
    private void setHornMessage(String title, boolean showCancel, boolean showGold, int goldCount, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        mTitleView.setText(title);
        mOkView.setText(LanguageManager.getLangKey("confirm"));
        mOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onOk click");
                if (null != okListener) {
                    okListener.onClick(v);
                }

                dismiss();
            }
        });
        mCancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        mCancelView.setText(LanguageManager.getLangKey("cancel_btn_label"));
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onCancel click");
                if (null != cancelListener) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        // A cancel that does not come through the button is routed to the same cancel callback,
        // passing the root view since no button was clicked.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "onCancel");
                if (null != cancelListener) {
                    cancelListener.onClick(mRootView);
                }
                dismiss();
            }
        });
        mGoldLayout.setVisibility(showGold ? View.VISIBLE : View.GONE);
        // Concatenation turns the count into text, because TextView.setText(int) would read the
        // number as a string resource id; for example 50 shows as "50".
        mGoldView.setText(goldCount + "");
    }

    private void hideHornMessageDialog() {
        dismiss();
    }
}
