/*
 * Loads a remote avatar into an ImageView with Glide, showing the given drawable resource while it
 * loads and again if the load fails.
 */
package com.cyvalia.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AvatarHelper {

    public static void loadAvatar(ImageView view, String url, int res) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(view.getContext())
                .load(url)
                .placeholder(res)
                .error(res)
                .into(view);
    }
}
