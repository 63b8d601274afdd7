/*
 * Two separate jobs. process scales bitmaps to a fixed target width, keeping the aspect ratio.
 * startUploadPicture copies a picked image into the cache, adds it to whichever chat views exist,
 * and starts a background thread that calls ABUploadFileUtil.
 */
package com.miraro.chatbot.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Chat images: scales a loaded picture to the wanted width (as an image loader pre-processor), and
 * uploads a picture picked from the album.
 */
public class ABImageUtil implements BitmapProcessor {
	private final float width;

	public ABImageUtil(float width) {
		this.width = width;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		// A target width of zero or less, or a bitmap of width zero, returns the input unchanged
		// rather than dividing by zero.
		if (width <= 0 || bitmap.getWidth() <= 0) {
			return bitmap;
		}
		// The height scales by the same ratio and is at least 1. For example, a 200x100 image at
		// width 50 gives 50x25.
		int height = Math.max(1, Math.round(bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, Math.round(width), height, true);
	}

	/**
	 * Copies the picked image into the app's cache, shows it in the chat as an image still
	 * uploading ("file://" + path, whose progress ABUploadFileUtil reports), and uploads it off the
	 * UI thread; the upload hands the image's URL to the chat's getUploadResult.
	 */
	public static void startUploadPicture(Activity act, Intent data) {
		if (data == null || data.getData() == null) {
			return;
		}
		// The file gets a timestamped name in the cache folder and always a .png suffix, whatever
		// the picked format.
		final File file = new File(act.getCacheDir(), "ab_upload_" + System.currentTimeMillis() + ".png");
		try {
			// A failed open or copy is logged, and the method returns before anything is shown or
			// uploaded.
			InputStream in = act.getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("msg", "file://" + file.getAbsolutePath());
		map.put("imgFlag", "1");
		ChatMainActivity chatActivity = ChatServiceActivity.getChatActivity();
		if (chatActivity != null) {
			// Each view decides from its own conversation state whether the image goes to the
			// agent conversation or to the bot message list.
			if (chatActivity.getisShowConversation()) {
				chatActivity.refreshConversationListFromClient(0, map);
			} else {
				chatActivity.refreshMsgListFromClient(map);
			}
		}
		ChatMainFragment chatFragment = ChatServiceActivity.getChatFragment();
		if (chatFragment != null) {
			if (chatFragment.getisShowConversation()) {
				chatFragment.refreshConversationListFromClient(0, map);
			} else {
				chatFragment.refreshMsgListFromClient(map);
			}
		}
		// The copy above runs on the calling thread; only the upload moves to the thread named
		// ab_upload.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ABUploadFileUtil.uploadFile(file);
			}
		}, "ab_upload").start();
	}
}
