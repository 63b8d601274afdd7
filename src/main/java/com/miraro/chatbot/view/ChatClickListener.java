/*
 * Click handler that opens a full-size view of a chat image on whichever chat screen
 * ChatServiceActivity has registered. If that screen is not already showing the full image, it
 * hides the chat layout and shows the full-image layout. On ChatMainActivity it shows the held
 * bitmap and starts an asynchronous load of the URL, and the load's completion replaces the held
 * bitmap. On ChatMainFragment it shows a copy of the held bitmap scaled to the given width and
 * height.
 */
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

public class ChatClickListener implements View.OnClickListener {

    /**
     * Written from the inner loader callback as well as read here, so its value depends on whether
     * an earlier load has finished.
     */
    private Bitmap currentBitmap;
    /**
     * Target size: width is passed to ABImageUtil on the activity path, and width and height are
     * the exact output size on the fragment path.
     */
    private float width;
    private float height;
    private String imageUrl;

    public ChatClickListener(Bitmap bitmap, float width, float height, String url) {

        this.currentBitmap = bitmap;
        this.width = width;
        this.height = height;
        this.imageUrl = url;

    }

    @Override
    public void onClick(View v) {

        ChatMainActivity chatActivity = ChatServiceActivity.getChatActivity();
        if (chatActivity != null) {
            // Ignores the tap while the full image is already visible, so a second tap does not
            // start another load.
            if (chatActivity.fullImage.getVisibility() != View.VISIBLE) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .preProcessor(new ABImageUtil(width))
                        .build();
                // Loading is asynchronous. The current bitmap is shown at once, and the listener
                // swaps currentBitmap for the loaded image so later taps use it.
                ImageLoader.getInstance().displayImage(imageUrl, chatActivity.fullImage, options, new BigImageLoadingListener());
                chatActivity.chatLayout.setVisibility(View.GONE);
                chatActivity.fullImageLayout.setVisibility(View.VISIBLE);
                chatActivity.fullImage.setImageBitmap(currentBitmap);
                chatActivity.fullImage.setVisibility(View.VISIBLE);
            }
        }

        // Checked independently of the activity block, but ChatServiceActivity's setters clear one
        // reference when setting the other, so at most one of the two blocks runs.
        ChatMainFragment chatFragment = ChatServiceActivity.getChatFragment();
        if (chatFragment != null) {
            if (chatFragment.fullImage.getVisibility() != View.VISIBLE) {
                Matrix matrix = new Matrix();
                // Stretches to exactly width by height. For example, a 200x100 bitmap with width
                // 400 and height 300 scales by 2.0 and 3.0. currentBitmap must not be null here.
                matrix.postScale(width / currentBitmap.getWidth(), height / currentBitmap.getHeight());
                // Produces a new scaled copy and leaves currentBitmap unchanged; the final true
                // turns on filtering while scaling.
                Bitmap bitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                chatFragment.fullImage.setImageBitmap(bitmap);
                chatFragment.chatLayout.setVisibility(View.GONE);
                chatFragment.fullImageLayout.setVisibility(View.VISIBLE);
                chatFragment.fullImage.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Logs the URL when loading starts and when it finishes, and on completion stores the loaded
     * image in the enclosing listener's currentBitmap.
     */
    class BigImageLoadingListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            Log.e("Elva", "开始加载大图,Url:" + imageUri);
        }


        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            currentBitmap = loadedImage;
            Log.e("Elva", "加载大图完成,Url:" + imageUri);
        }

    }

}
