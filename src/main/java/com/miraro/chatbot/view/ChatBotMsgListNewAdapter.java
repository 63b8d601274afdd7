/*
 * Builds each chat row on demand from the caller's ChatMsg list. A row with direct 10 becomes an
 * EvaluationView. Every other row is a vertical LinearLayout holding the sender's name, then an
 * image or a text bubble, then optional page link, action buttons and FAQ marks. Taps lead
 * elsewhere: images open ChatClickListener, links call ELvaChatServiceSdk.showURL, marks send a
 * CBCommentCommand through NetController, and actions go to whichever chat activity or fragment
 * ChatServiceActivity holds.
 */
package com.miraro.chatbot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.controller.NetController;
import com.miraro.chatbot.core.mqtt.ProcessTask;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.net.command.CBCommentCommand;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.ABLogoutCommentTypeUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.view.EvaluationView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * The chat's message list: the player's messages on the right, the bot's or agent's on the left,
 * images (with upload progress while sending; a tap opens them full screen), the bot's answer
 * page and action buttons, a FAQ answer's helpful / not helpful marks (then the server's
 * feedback), and the conversation rating row (direct 10).
 */
public class ChatBotMsgListNewAdapter extends BaseAdapter {
	/**
	 * Pixel size used for both the image view's layout and its grey placeholder bitmap.
	 */
	private static final int IMAGE_SIZE = 240;
	private final Context context;
	/**
	 * The caller's list itself is kept, not copied, so changes the caller makes to it show up on
	 * the next redraw.
	 */
	private final ArrayList<ChatMsg> list;

	public ChatBotMsgListNewAdapter(Context context, ArrayList<ChatMsg> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsg msg = list.get(position);
		if (msg.getDirect() == 10) {
			return new EvaluationView(context, msg);
		}
		// Direct 0 is the player's own message, aligned to the end with a blue bubble. Every other
		// value except 10 is aligned to the start with a grey bubble.
		boolean mine = msg.getDirect() == 0;
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setGravity(mine ? Gravity.END : Gravity.START);
		row.setPadding(24, 12, 24, 12);

		TextView name = new TextView(context);
		name.setTextColor(Color.DKGRAY);
		// For others' messages the agent name wins when it is set. The player's own rows always
		// show getName().
		name.setText(!mine && !CommonUtils.isEmpty(msg.getGmName()) ? msg.getGmName() : msg.getName());
		row.addView(name);

		// With imgFlag 1, the contents are the image URL or path, not text.
		if (msg.getImgFlag() == 1) {
			row.addView(imageView(msg), new LinearLayout.LayoutParams(IMAGE_SIZE, IMAGE_SIZE));
		} else {
			TextView content = new TextView(context);
			content.setTextColor(Color.BLACK);
			content.setTextSize(15);
			content.setPadding(20, 12, 20, 12);
			content.setBackgroundColor(mine ? Color.rgb(0xC8, 0xE6, 0xFF) : Color.rgb(0xEE, 0xEE, 0xEE));
			content.setText(msg.getContents());
			row.addView(content);
		}
		if (msg.getUrlFlag() == 1) {
			row.addView(urlLink(msg.getUrlTitle(), msg.getUrlContent()));
		}
		if (msg.getActionFlag() == 1) {
			// Actions and replies are both split on "|" and paired by index. For example, "Yes|No"
			// with reply "y" gives Yes sending "y" and No sending "No".
			addActionButtons(row, msg.getActionStr().split("\\|"), msg.getReplyStr().split("\\|"));
		}
		// Status 1 shows the mark buttons. Status 2 or 3 shows the server's feedback text only
		// when feedbackFlag is 1. Any other status shows neither.
		if (msg.getCommentStatus() == 1) {
			row.addView(commentButtons(msg.getMsgId()));
		} else if ((msg.getCommentStatus() == 2 || msg.getCommentStatus() == 3) && msg.getFeedbackFlag() == 1) {
			TextView feedback = new TextView(context);
			feedback.setText(msg.getFeedbackStr());
			row.addView(feedback);
		}
		return row;
	}

	/** A tap opens the image full screen; while it uploads, its progress shows over it. */
	private View imageView(ChatMsg msg) {
		String url = msg.getContents();
		final ImageView image;
		// The flag is cleared on the first build, so the progress view and its thread are created
		// only once per message.
		if (msg.isUploading()) {
			// Shown once with its progress; later redraws show the local file as a plain image.
			msg.setUploading(false);
			ProcessImageView uploadImage = new ProcessImageView(context);
			// ProcessTask runs on its own thread and is given the progress view and the image's
			// URL.
			new Thread(new ProcessTask(uploadImage, url), "ab_upload_progress").start();
			image = uploadImage;
		} else {
			image = new ImageView(context);
		}
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setBackgroundColor(Color.LTGRAY);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final float width = dm.widthPixels;
		final float height = dm.heightPixels;
		// A grey placeholder, so a tap works before loading finishes. It is replaced once the real
		// bitmap arrives.
		Bitmap placeholder = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
		placeholder.eraseColor(Color.LTGRAY);
		image.setOnClickListener(new ChatClickListener(placeholder, width, height, url));
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// Cached in memory and on disk. On success the click listener is rebuilt with the loaded
		// bitmap and the URI the loader reports.
		ImageLoader.getInstance().displayImage(url, image, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					image.setOnClickListener(new ChatClickListener(loadedImage, width, height, imageUri));
				}
			}
		});
		return image;
	}

	/** The answer's page: its title, a tap shows its content. */
	private View urlLink(String title, final String content) {
		TextView link = new TextView(context);
		link.setTextColor(Color.BLUE);
		link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		link.setPadding(20, 8, 20, 8);
		link.setText(title);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This static field is set before the page opens.
				ABLogoutCommentTypeUtil.logoutCommentType_url_click = "7";
				// Only the page content is passed. The other arguments are empty, null or zero.
				ELvaChatServiceSdk.showURL("", null, "", content, 0);
			}
		});
		return link;
	}

	/** A FAQ answer's marks: a tap sends helpful ("1") or not helpful ("2") for that message. */
	private View commentButtons(final String msgId) {
		LinearLayout marks = new LinearLayout(context);
		TextView question = new TextView(context);
		question.setText(ResUtils.getId(context, "string", "mark_yes_no_question"));
		marks.addView(question);
		String[] labels = {"ab_helpful", "ab_unhelpful"};
		for (int i = 0; i < labels.length; i++) {
			// The first label, ab_helpful, sends "1" and the second, ab_unhelpful, sends "2".
			final String flag = Integer.toString(i + 1);
			Button button = new Button(context);
			button.setText(ResUtils.getId(context, "string", labels[i]));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetController.getInstance().sendClientRequest(new CBCommentCommand(flag, msgId));
				}
			});
			marks.addView(button);
		}
		return marks;
	}

	/** The bot's suggested actions: a tap sends the action's value as the player's message. */
	private void addActionButtons(LinearLayout row, String[] actions, final String[] replies) {
		for (int i = 0; i < actions.length; i++) {
			final String value = i < replies.length ? replies[i] : actions[i];
			Button button = new Button(context);
			button.setText(actions[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the activity and the fragment are notified when each exists.
					// AIBotManager.isLocalGetData chooses replyActionMsg over sendActionMsg.
					ChatMainActivity activity = ChatServiceActivity.getChatActivity();
					ChatMainFragment fragment = ChatServiceActivity.getChatFragment();
					if (AIBotManager.isLocalGetData) {
						if (activity != null) activity.replyActionMsg(value);
						if (fragment != null) fragment.replyActionMsg(value);
					} else {
						if (activity != null) activity.sendActionMsg(value);
						if (fragment != null) fragment.sendActionMsg(value);
					}
				}
			});
			row.addView(button);
		}
	}
}
