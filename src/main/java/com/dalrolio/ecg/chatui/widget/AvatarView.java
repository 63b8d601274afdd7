/*
 * Wraps one centre-cropped ImageView that fills the frame. AvatarApi loads pictures into it
 * through getAvatarView, or falls back to the bundled default.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrolio.ecg.chatui.lib.R;

/**
 * A user's or a conversation's picture; AvatarApi fills it (a loaded head picture or the default
 * avatar).
 */
public class AvatarView extends FrameLayout {
    private final ImageView mAvatar;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAvatar = new ImageView(context);
        // CENTER_CROP fills the whole frame without distortion by cropping whatever sticks out.
        mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mAvatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getAvatarView() {
        return mAvatar;
    }

    /**
     * setDefaultAvatar reads the id through this method, so a subclass can override it to change
     * the fallback.
     */
    public int getDefaultAvatar() {
        return R.drawable.ecg_chatui_default_avatar;
    }

    public void setDefaultAvatar() {
        mAvatar.setImageResource(getDefaultAvatar());
    }
}
