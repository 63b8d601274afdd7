package com.miraro.chatbot.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.utils.ABImageUtil;
import com.miraro.chatbot.utils.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Opens a tapped image full screen in whichever chat host is registered. Only one host is normally
 * set, because each setter clears the other.
 */
public class ChatClickListener implements View.OnClickListener {

    private Bitmap bt;
    private float width;
    private float height;
    private String img_url;

    public ChatClickListener(Bitmap bt, float width, float height, String url) {

        this.bt = bt;
        this.width = width;
        this.height = height;
        this.img_url = url;

    }

    @Override
    public void onClick(View v) {

        ChatMainActivity chatActivity = ChatServiceActivity.getChatActivity();
        if (chatActivity != null) {
            // If the full image is already showing, a second tap does nothing.
            if (chatActivity.fullImage.getVisibility() != View.VISIBLE) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .preProcessor(new ABImageUtil(width))
                        .build();
                // Loading is asynchronous. The current bitmap is shown at once, and the listener
                // swaps bt for the loaded image so later taps use it.
                ImageLoader.getInstance().displayImage(img_url, chatActivity.fullImage, options, new BigImageLoadingListener());
                chatActivity.rl1.setVisibility(View.GONE);
                chatActivity.rl2.setVisibility(View.VISIBLE);
                chatActivity.fullImage.setImageBitmap(bt);
                chatActivity.fullImage.setVisibility(View.VISIBLE);
            }
        }

        ChatMainFragment chatFragment = ChatServiceActivity.getChatFragment();
        if (chatFragment != null) {
            if (chatFragment.fullImage.getVisibility() != View.VISIBLE) {
                Matrix matrix = new Matrix();
                // Stretches to exactly width by height. For example, a 200x100 bitmap with width
                // 400 and height 300 scales by 2.0 and 3.0. bt must not be null here.
                matrix.postScale(width / bt.getWidth(), height / bt.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
                chatFragment.fullImage.setImageBitmap(bitmap);
                chatFragment.rl1.setVisibility(View.GONE);
                chatFragment.rl2.setVisibility(View.VISIBLE);
                chatFragment.fullImage.setVisibility(View.VISIBLE);
            }
        }
    }


    class BigImageLoadingListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            Log.e("Elva", "开始加载大图,Url:" + imageUri);
        }


        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            bt = loadedImage;
            Log.e("Elva", "加载大图完成,Url:" + imageUri);
        }

    }

}
