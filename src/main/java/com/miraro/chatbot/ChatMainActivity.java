/*
 * Runs a two-mode chat screen: a bot chat kept in msgDataList and a customer-service conversation
 * kept in conversationDataList, both drawn into the single msgListView according to
 * isShowConversation. onCreate copies the launch extras into the shared UserInfo, binds the views
 * and, for showType 0 or 3, starts a RunTask on a background thread. Network and bot code then
 * call the public refresh and show methods, which append to a list and redraw through
 * runOnUiThread. onSendMsgClick routes typed text to the conversation command, the local
 * AIBotManager or the player-send command, and refreshConversationFlag decides which mode and
 * entry button are visible. exitActivity either returns from the conversation to the bot view or
 * sends a logout command and finishes, and onDestroy sends a logout only if none was sent.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.chatbot.PhotoView.PhotoView;
import com.miraro.chatbot.adapter.ABFaqAdapter;
import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.controller.NetController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.sfsapi.RunTask;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.model.UserInfo;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.net.command.CBConversationCommand;
import com.miraro.chatbot.net.command.CBEvaluationCommand;
import com.miraro.chatbot.net.command.CBLogoutCommand;
import com.miraro.chatbot.net.command.CBPlayerSendMsgCommand;
import com.miraro.chatbot.reward.ABPopManager;
import com.miraro.chatbot.reward.CBReadBalanceRewardCommand;
import com.miraro.chatbot.utils.ABLogoutCommentTypeUtil;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.ABSharePreferenceUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.NetWorkStateReceiver;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.ChatBotMsgListNewAdapter;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ChatMainActivity extends Activity {
	public ListView msgListView;
	private EditText contentEditText;
	private TextView mainTitle;
	private TextView conversationShowButton;
	private ImageView iv_reddot_alert;
	private ImageView iv_conversation_reward;

	private LinearLayout ll_uploadImgButton;
	private ImageButton sendButton, uploadImgButton, wordVoiceImgButton;
	/**
	 * Set only when a speech-recognition activity exists; setBottomArena reads it so it never
	 * re-shows the voice button on devices without one.
	 */
	private boolean canVoice;

	/**
	 * Bot-chat rows; refresListView draws this list only while isShowConversation is false, and
	 * exitActivity serializes it into the logout command when the bot data is local.
	 */
	private ArrayList<ChatMsg> msgDataList = new ArrayList<>();

	/**
	 * Tags gathered from bot replies in refreshMsgListFromServr; every logout command carries
	 * them, and onDestroy clears them afterwards.
	 */
	private ArrayList<ChatMsg> tagList = new ArrayList<>();
	/**
	 * Filled by setActionReplyList from a "|"-separated string and emptied on every send, so they
	 * hold only the options for the latest reply.
	 */
	private ArrayList<String> actionList = new ArrayList<>();
	private ArrayList<String> replyList = new ArrayList<>();

	private ArrayList<ChatMsg> conversationDataList = new ArrayList<>();// 存储会话数据
	/**
	 * isShowConversation picks which list the shared ListView shows and which send path is used;
	 * isShowConversationBtn says whether the entry button to the conversation should be visible.
	 */
	public boolean isShowConversation, isShowConversationBtn;
	/**
	 * When true, leaving the conversation returns to the bot view; when false, leaving sends a
	 * logout and closes the screen.
	 */
	public boolean conversationType;
	private boolean isAIBotLogin;
	private boolean isEvaluation, isSuccessEvaluateSubmit, isFlick;
	/**
	 * Also set by the conversation exit path, so exactly one logout is sent whichever way the
	 * screen closes.
	 */
	private boolean isLogoutSent;// exitActivity has sent the logout, so onDestroy sends none
	private NetWorkStateReceiver netWorkStateReceiver;

	/**
	 * Saved under "unreadCount" whenever the conversation view is opened.
	 */
	public static int cs_message_count;
	/**
	 * While true, showConversation does nothing; exitActivity resets it when leaving the
	 * conversation.
	 */
	public static boolean isShowReqForm;
	/**
	 * Set when an evaluation request arrives; setConversationEvaluation consumes it to switch back
	 * to the bot view after the rating.
	 */
	public boolean goShowVip;
	private boolean isShowRewardIcon;
	private Bundle bundle;
	private int showType;// 0=InGame; 3=ConversationView
	private boolean openElvaFaq;
	private boolean openElvaWeb;

	/**
	 * Request codes matched in onActivityResult; WRITE_EXTERNAL_STORAGE is handed to the
	 * permission check that follows picking an image.
	 */
	private static final int OPEN_ALBUM = 1;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 2;
	private static final int WRITE_EXTERNAL_STORAGE = 3;

	/**
	 * -----faq Add start---
	 */
	private ElvaDbData elvaDbData;
	private ABFaqAdapter adapter;
	private ListView listView;
	private List<Faq> faqList = new ArrayList<>();
	/**
	 * Length of the last FAQ title put into the input; alertFaqInfo skips a search when the text
	 * has this length so picking a title does not reopen the list.
	 */
	private int inputEditLength;
	/**
	 * Set when the screen is opened straight into the conversation; setConversationEvaluation then
	 * never switches back to the bot view.
	 */
	private boolean isOnlyVip;// 仅打开客服会话界面
	public RelativeLayout chatLayout;
	public RelativeLayout fullImageLayout;
	public PhotoView fullImage;

	/**
	 * Size of conversationDataList when the last evaluation was sent; setNeedElvaOpenValue
	 * compares against it to see if new messages arrived since.
	 */
	private int conversationDataListSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundleData();
		initView();
		initLayoutView();
		initControlView();
		// Order matters: the bundle must fill UserInfo and showType before the views are built,
		// and the views must exist before initShowMainView starts a session.
		initShowMainView();
	}

	private void initBundleData() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// The extras are copied, so later reads use this snapshot; with no extras the bundle
			// stays null and none of the UserInfo defaults below are applied.
			bundle = new Bundle(extras);
		}

		if (bundle != null) {
			// 设置系统语言
			ResUtils.setResourcesByLocale(ChatMainActivity.this, ABMobileUtil.getDefaultForLocalLanguage(ElvaData.getInstance().getUserLanguage()));
			if (bundle.containsKey("showType")) {
				showType = bundle.getInt("showType");
			} else {
				showType = 0;
			}

			UserInfo userInfo;
			ElvaServiceController mElvaServiceController = ElvaServiceController.getInstance();
			userInfo = mElvaServiceController.getUserInfo();

			if (userInfo != null) {
				String userId;
				String serverId;
				String userName;
				// Fallbacks when the stored value is null or empty: the device id for the user id,
				// "1" for the server id, "anonymous" for the name. A value in the bundle still
				// wins over these.
				if (userInfo.getUserId() != null && !userInfo.getUserId().equals("")) {
					userId = userInfo.getUserId();
				} else {
					userId = mElvaServiceController.getDeviceInfo().getDeviceId();
				}
				if (userInfo.getServerId() != null && !userInfo.getServerId().equals("")) {
					serverId = userInfo.getServerId();
				} else {
					serverId = "1";
				}
				if (userInfo.getUserName() != null && !userInfo.getUserName().equals("")) {
					userName = userInfo.getUserName();
				} else {
					userName = "anonymous";
				}
				// Only showType 0 and 3 overwrite UserInfo; any other showType leaves the stored
				// user fields untouched.
				if (3 == showType || 0 == showType) {
					userInfo.setUserPic("default_player_elva");
					if (bundle.containsKey("userName")) {
						userInfo.setUserName(bundle.getString("userName"));
					} else {
						userInfo.setUserName(userName);
					}
					if (bundle.containsKey("userId")) {
						userInfo.setUserId(bundle.getString("userId"));
					} else {
						userInfo.setUserId(userId);
					}
					if (bundle.containsKey("serverId")) {
						userInfo.setServerId(bundle.getString("serverId"));
					} else {
						userInfo.setServerId(serverId);
					}
					if (bundle.containsKey("customData")) {
						userInfo.setCustomData(bundle.getString("customData"));
					} else {
						userInfo.setCustomData("");
					}
					// Missing customData and parseId become empty strings, never null, for the
					// commands that read UserInfo later.
					if (bundle.containsKey("parseId"))
						userInfo.setParseId(bundle.getString("parseId"));
					else
						userInfo.setParseId("");

					if (bundle.containsKey("openElvaFaq")) {
						openElvaFaq = bundle.getBoolean("openElvaFaq");
					}
					if (bundle.containsKey("openElvaWeb")) {
						openElvaWeb = bundle.getBoolean("openElvaWeb");
					}

					// The conversation flag is written only for the in-game view; showType 3 keeps
					// whatever flag UserInfo already holds.
					if (0 == showType) {
						if (bundle.containsKey("showConversationFlag")) {
							userInfo.setShowConversationFlag(bundle.getString("showConversationFlag"));
						} else {
							userInfo.setShowConversationFlag("0");
						}
					}
				}
			}
		}
	}

	private void initView() {
		// The no-title feature has to be requested before setContentView, which is why the window
		// setup comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtils.getId(this, "layout", "ab__main_message"));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Registers this instance for ChatServiceActivity before any session starts, so callbacks
		// from the network threads can reach it.
		ChatServiceActivity.setChatActivity(ChatMainActivity.this);
		NetController.getInstance().init();
		ABKCPMqttHelper.mqttType = -1;
		// Clears the local-welcome, init and tag state left by a previous screen so this session
		// starts clean; onDestroy resets the same fields.
		tagList.clear();

		ABMqttUtil.setUseLocalWelcomeText(false);
		AIBotManager.isInitLocalData = false;
		elvaDbData = new ElvaDbData();
		adapter = new ABFaqAdapter(this);
	}

	private void initLayoutView() {
		ll_uploadImgButton = (LinearLayout) findViewById(ResUtils.getId(this, "id", "ab__open_albumParent"));
		msgListView = (ListView) findViewById(ResUtils.getId(this, "id", "ab__msg_list"));
		mainTitle = (TextView) findViewById(ResUtils.getId(this, "id", "ab__main_title"));

		conversationShowButton = (TextView) findViewById(ResUtils.getId(this, "id", "ab__btn_conversation"));
		iv_reddot_alert = (ImageView) findViewById(ResUtils.getId(this, "id", "iv_reddot_alert"));
		iv_conversation_reward = (ImageView) findViewById(ResUtils.getId(this, "id", "iv_conversation_reward"));

		sendButton = (ImageButton) findViewById(ResUtils.getId(this, "id", "ab__input_send_btn"));
		uploadImgButton = (ImageButton) findViewById(ResUtils.getId(this, "id", "ab__open_album"));
		wordVoiceImgButton = (ImageButton) findViewById(ResUtils.getId(this, "id", "ab__chat_word_voice"));

		contentEditText = (EditText) findViewById(ResUtils.getId(this, "id", "ab__input_edit"));

		chatLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "id", "rl_id1"));
		fullImageLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "id", "rl_id2"));
		fullImage = (PhotoView) findViewById(ResUtils.getId(this, "id", "imageViewFull"));
		listView = (ListView) findViewById(ResUtils.getId(this, "id", "lv_alert_faq"));
	}

	private void initControlView() {

		// Title shows the game name when set, else the host app name.
		if (ElvaServiceController.getInstance().getManufacturerInfo().getGameName() != null) {
			mainTitle.setText(ElvaServiceController.getInstance().getManufacturerInfo().getGameName());
		} else {
			mainTitle.setText(ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
		}

		if (ABMobileUtil.isSpeechRecognitionActivityPresented(ChatMainActivity.this)) {
			canVoice = true;
			wordVoiceImgButton.setVisibility(View.VISIBLE);
		} else {
			wordVoiceImgButton.setVisibility(View.GONE);
		}

		// 显示打赏
		iv_conversation_reward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ABPopManager.getInstance().showReward(ChatMainActivity.this);
				CBReadBalanceRewardCommand cBReadBalanceReward = new CBReadBalanceRewardCommand();
				NetController.getInstance().sendClientRequest(cBReadBalanceReward);

			}
		});

		// 查看图片 关闭图片
		fullImage.enable();
		// Tapping the full-size image hides it and returns to the chat layout; taps while it is
		// already hidden do nothing.
		fullImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fullImage.getVisibility() == View.VISIBLE) {
					chatLayout.setVisibility(View.VISIBLE);
					fullImageLayout.setVisibility(View.GONE);
					fullImage.setVisibility(View.GONE);
				}

			}
		});
		/**
		 * faq：点击联想列表项，把标题填入输入框并关闭列表
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Puts the chosen FAQ title into the input with the cursor at its end and records
				// its length. Example: picking a 12-character title sets inputEditLength to 12, so
				// the change event from setText searches nothing.
				if (faqList != null && faqList.size() > 0) {
					String faqTitle = faqList.get(position).getTitle();
					inputEditLength = faqTitle.length();
					contentEditText.setText(faqTitle);
					contentEditText.setSelection(inputEditLength);
					listView.setVisibility(View.GONE);
					faqList.clear();
				}

			}

		});

		contentEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private boolean tooLong = false;

			// tooLong makes the toast fire once when the length first exceeds getChatLength(). Red
			// and the flag are cleared only once the length drops below getChatLength(). Example:
			// with a limit of 1000, the text turns red at 1001 and stays red until it is under 1000.
			public void afterTextChanged(Editable s) {
				try {

					// The limit is read on every change, so the length rule follows
					// ElvaData.getChatLength() at runtime.
					if (temp.length() > ElvaData.getChatLength() && !tooLong) {
						ABMobileUtil.showToastNoMoreThanChars(ChatMainActivity.this);
						contentEditText.setTextColor(Color.RED);
						tooLong = true;
					}

					if (temp.length() < ElvaData.getChatLength()) {
						tooLong = false;
						contentEditText.setTextColor(Color.BLACK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on each edit so the send button tracks the length; the FAQ search runs only
				// in bot mode, never in the conversation.
				refreshSendButton();

				if (!s.equals("") && !isShowConversation) {
					alertFaqInfo(temp.toString());
				}
			}
		});
		refreshSendButton();
	}

	/* faq start */
	private void alertFaqInfo(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Skips the search for empty text or text exactly inputEditLength long.
					// Matches are de-duplicated, cut down by showTopThreeInfo and shown; no match
					// hides the list.
					if ((!CommonUtils.isEmpty(msg)) && (msg.length() != inputEditLength)) {
						// Static field on the adapter, so the text being searched is shared with
						// every ABFaqAdapter instance.
						ABFaqAdapter.faqInputText = msg;
						faqList = elvaDbData.getSearchFaqByMsg(msg);
						if (faqList != null && faqList.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							faqList = CommonUtils.removeDuplicate(faqList);
							faqList = CommonUtils.showTopThreeInfo(faqList);
							adapter.refreshListData(faqList);
							listView.setAdapter(adapter);
						} else {
							listView.setVisibility(View.GONE);
						}
					} else {
						listView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/* faq end */
	private void refreshSendButton() {
		// Counts trimmed text, so a message of only spaces keeps the button disabled. Example:
		// with a limit of 1000, lengths 1 to 1000 enable it and 0 or 1001 disable it.
		int length = contentEditText.getText().toString().trim().length();
		if (length > 0 && length <= ElvaData.getChatLength()) {
			// The enabled check avoids resetting the alpha on every keystroke; 255 is full opacity
			// and 80 dims the disabled button.
			if (!sendButton.isEnabled()) {
				sendButton.setEnabled(true);
				sendButton.getBackground().setAlpha(255);
			}
		} else {
			if (sendButton.isEnabled()) {
				sendButton.setEnabled(false);
				sendButton.getBackground().setAlpha(80);
			}
		}
	}

	private void initShowMainView() {
		// showType values other than 0 and 3 start no session and leave the screen empty.
		switch (showType) {
		case 0: // InGame
			showChatView();
			break;
		case 3: // ConversationView
			showConversationView();
			break;
		}
	}

	public void showChatView() {
		// With locally held bot data the default actions are shown right away, before the
		// background task starts.
		if (AIBotManager.isLocalGetData) {
			AIBotManager.replyDefaultActionData();
		}
		RunTask connectTask = new RunTask(0);
		new Thread(connectTask, "窗口一").start();// 弹出界面
	}

	public void showConversationView() {
		// Opening straight into the conversation shows the upload button, marks isOnlyVip and
		// stores the unread count before the task starts.
		setShowUploadImgButton();
		isOnlyVip = true;
		ABSharePreferenceUtil.saveInt("unreadCount", cs_message_count);
		RunTask connectTask = new RunTask(3);
		new Thread(connectTask, "窗口一").start(); // 调用客服
	}

	public void onSendMsgClick(View view) {
		// Guards clicks that arrive while the button is disabled, so out-of-range text is never
		// sent.
		if (!sendButton.isEnabled()) {
			return;
		}

		// The conversation goes to the service side; bot mode uses the local AIBotManager when it
		// has data, otherwise the network bot.
		if (isShowConversation) {
			doSendConversationMsg(false, "");

		} else {
			if (AIBotManager.isLocalGetData) {
				doAIBotReply(false, "");
			} else {
				doSendMsg(false, "");
			}

		}
	}

	// 给GM发送消息
	private void doSendConversationMsg(boolean isImgUpMsg, String msg) {
		String isImgMsg = "0";
		// A failed connection check returns before the input is cleared, so the player keeps the
		// typed text.
		if (!ABMqttUtil.checkDisConnect(ChatMainActivity.this)) {
			return;
		}

		UserInfo userInfo = ElvaServiceController.getInstance().getUserInfo();
		String content;
		Map<String, String> contentMap = new HashMap<>();

		// Typed text is read and cleared from the input; an upload passes its path as content with
		// imgFlag set. Only typed text is echoed into the list before sending.
		if (!isImgUpMsg) {
			if (contentEditText == null) {
				return;
			}
			content = contentEditText.getText().toString();
			contentEditText.setText("");
			actionList.clear();
			replyList.clear();
		} else {
			isImgMsg = "1";
			contentMap.put("imgFlag", "1");
			content = msg;
		}

		contentMap.put("msg", content);
		if (!isImgUpMsg) {
			showConversationInList(userInfo.getUserName(), userInfo.getUserPic(), contentMap, 0);
		}
		ABMobileUtil.hideIMM(ChatMainActivity.this);
		// The second argument is "1" for image uploads and "0" for text.
		CBConversationCommand cBConversationCommand = new CBConversationCommand(content, isImgMsg);
		NetController.getInstance().sendClientRequest(cBConversationCommand);

	}

	/**
	 * No connection check here: the reply comes from AIBotManager.replyActionData after the text
	 * is echoed as a player row.
	 */
	private void doAIBotReply(boolean isImgUpMsg, String msg) {
		UserInfo userInfo = ElvaServiceController.getInstance().getUserInfo();
		String content;
		Map<String, String> contentMap = new HashMap<>();

		if (!isImgUpMsg) {
			if (contentEditText == null) {
				return;
			}
			content = contentEditText.getText().toString();
			contentEditText.setText("");

			if (null != listView) {
				listView.setVisibility(View.GONE);
			}
			actionList.clear();
			replyList.clear();
		} else {
			contentMap.put("imgFlag", "1");
			content = msg;
		}
		contentMap.put("msg", content);
		if (!isImgUpMsg)
			showMsgInList(userInfo.getUserName(), userInfo.getUserPic(), contentMap, 0);
		ABMobileUtil.hideIMM(ChatMainActivity.this);
		AIBotManager.replyActionData(content);
	}

	/**
	 * Sends a tapped action as a player message: echoed in the bot list, sent with the last
	 * argument false, then the input and FAQ list are cleared on the UI thread.
	 */
	public void sendActionMsg(String action) {
		if (!ABMqttUtil.checkDisConnect(ChatMainActivity.this)) {
			return;
		}
		Map<String, String> contentMap = new HashMap<>();
		contentMap.put("msg", action);

		showMsgInList(ElvaServiceController.getInstance().getUserInfo().getUserName(), ElvaServiceController.getInstance().getUserInfo().getUserPic(), contentMap, 0);

		CBPlayerSendMsgCommand cBPlayerSendMsgCommand = new CBPlayerSendMsgCommand(action, "0", false);
		NetController.getInstance().sendClientRequest(cBPlayerSendMsgCommand);

		clearEditText();
		actionList.clear();
		replyList.clear();

	}

	private void clearEditText() {
		// Posted to the UI thread because this path can run from callers off the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					contentEditText.setText("");
					listView.setVisibility(View.GONE);
					faqList.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// LOCAL do replyMsg
	public void replyActionMsg(String action) {
		Map<String, String> contentMap = new HashMap<>();
		contentMap.put("msg", action);
		showMsgInList(ElvaServiceController.getInstance().getUserInfo().getUserName(), ElvaServiceController.getInstance().getUserInfo().getUserPic(), contentMap, 0);

		AIBotManager.replyActionData(action);
		actionList.clear();
		replyList.clear();
	}

	// SDK Intelligence do sendMsg
	public void doAIBOTSendMsg(String content) {
		if (!ABMqttUtil.checkDisConnect(ChatMainActivity.this)) {
			return;
		}
		if (contentEditText == null) {
			return;
		}
		contentEditText.setText("");
		actionList.clear();
		replyList.clear();
		ABMobileUtil.hideIMM(ChatMainActivity.this);
		CBPlayerSendMsgCommand cBPlayerSendMsgCommand = new CBPlayerSendMsgCommand(content, "0", true);
		NetController.getInstance().sendClientRequest(cBPlayerSendMsgCommand);

	}

	private void doSendMsg(boolean isImgUpMsg, String msg) {
		String isImgMsg = "0";
		if (!ABMqttUtil.checkDisConnect(ChatMainActivity.this)) {
			return;
		}

		UserInfo userInfo = ElvaServiceController.getInstance().getUserInfo();
		String content;
		Map<String, String> contentMap = new HashMap<>();

		if (!isImgUpMsg) {
			if (contentEditText == null) {
				return;
			}
			content = contentEditText.getText().toString();
			contentEditText.setText("");

			if (null != listView) {
				listView.setVisibility(View.GONE);
			}
			actionList.clear();
			replyList.clear();
		} else {
			isImgMsg = "1";
			contentMap.put("imgFlag", "1");
			content = msg;
		}
		contentMap.put("msg", content);
		if (!isImgUpMsg)
			showMsgInList(userInfo.getUserName(), userInfo.getUserPic(), contentMap, 0);
		ABMobileUtil.hideIMM(ChatMainActivity.this);
		CBPlayerSendMsgCommand cBPlayerSendMsgCommand = new CBPlayerSendMsgCommand(content, isImgMsg, false);
		NetController.getInstance().sendClientRequest(cBPlayerSendMsgCommand);
	}

	/**
	 * Only rows still at status 1 change: commentFlag 2 sets status 3, any other flag sets 2.
	 * Non-empty feedback is stored on the row. Example: a row at 1 with flag 2 and "slow" ends at
	 * 3 with feedback "slow". The loop does not stop at the first match, so all rows with that id
	 * are updated.
	 */
	public void setMsgCommentFlag(String msgId, int commentFlag, String feedBack) {
		for (int i = 0; i < msgDataList.size(); i++) {
			ChatMsg msg = msgDataList.get(i);
			if (msgId.equals(msg.getMsgId())) {
				if (1 == msg.getCommentStatus()) {
					if (1 == commentFlag) {
						msg.setCommentStatus(2);
					} else if (2 == commentFlag) {
						msg.setCommentStatus(3);
					} else {
						msg.setCommentStatus(2);
					}
					if (feedBack != null && !feedBack.equals("")) {
						msg.setFeedbackFlag(1);
						msg.setFeedbackStr(feedBack);
					}
				}
			}
		}
		refresListView();
	}

	/**
	 * Marks every row awaiting a rating (status 1) as rated; feedback is stored only when
	 * non-empty, and the store rating only alongside feedback.
	 */
	public void setConversationEvaluation(String feedBack, String storeRateStr) {
		isEvaluation = true;
		for (int i = 0; i < conversationDataList.size(); i++) {
			ChatMsg msg = conversationDataList.get(i);
			if (1 == msg.getCommentStatus()) {
				msg.setCommentStatus(2);
				if (feedBack != null && !feedBack.equals("")) {
					msg.setFeedbackFlag(1);
					msg.setFeedbackStr(feedBack);
					if (storeRateStr != null && !storeRateStr.equals("")) {
						msg.setStoreRateStr(storeRateStr);
					}
				}
			}
		}
		refresConversationListView();
		// After rating, an openElvaFaq launch closes the screen; otherwise, unless opened for the
		// conversation only, a pending goShowVip returns to the bot view when no store review is
		// needed.
		if (openElvaFaq) {
			this.finish();
		} else {
			if (!isOnlyVip){
				if (goShowVip && !ElvaServiceController.getInstance().isStoreReviewNeed()) {
					goShowVip = false;
					refreshConversationFlag(1);
					refresListView();
					setBottomArena(true);
				}
			}

		}
	}

	/**
	 * The tags are added on the calling thread; only the list update is posted to the UI thread.
	 * Bot rows use the name "Bot", no picture and ioFlag 1.
	 */
	public void refreshMsgListFromServr(final Map<String, String> contentMap, ArrayList<ChatMsg> tagList) {
		if (tagList != null && tagList.size() > 0) {
			ChatMainActivity.this.tagList.addAll(tagList);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMsgInList("Bot", "", contentMap, 1);
			}
		});
	}

	public void refreshMsgListFromClient(final Map<String, String> contentMap) {
		final String userName = ElvaServiceController.getInstance().getUserInfo().getUserName();
		final String userPicture = ElvaServiceController.getInstance().getUserInfo().getUserPic();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMsgInList(userName, userPicture, contentMap, 0);
			}
		});
	}

	/**
	 * ioFlag 0 marks rows sent by the player and 1 rows received, as used by the callers in this
	 * class.
	 */
	public void showMsgInList(String sendName, String sendPic, Map<String, String> content, int ioFlag) {
		ChatMsg chatMsg = CommonUtils.getBotChatNewMsg(sendName, sendPic, content, ioFlag);
		msgDataList.add(chatMsg);
		refresListView();
	}

	private void refresListView() {
		// While the conversation is on screen bot rows are still stored but not drawn; they appear
		// when the bot view is redrawn.
		if (isShowConversation) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					iv_conversation_reward.setVisibility(View.GONE);
					// A new adapter is set on every change and the list scrolls to the last row;
					// the reward icon is always hidden in the bot view.
					msgListView.setAdapter(new ChatBotMsgListNewAdapter(ChatMainActivity.this, msgDataList));
					msgListView.setSelection(msgListView.getCount() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// gm
	public void refreshConversationListFromServr(final Map<String, String> contentMap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String nickName = "";
				// The service agent's nickname comes from the message map, or an empty string when
				// it has none.
				if (contentMap.containsKey("nickname")) {
					nickName = contentMap.get("nickname");
				}
				showConversationInList(nickName, "", contentMap, 1);
			}
		});
	}

	// Player
	public void refreshConversationListFromClient(int msgid, final Map<String, String> contentMap) {
		final String userName = ElvaServiceController.getInstance().getUserInfo().getUserName();
		final String userPicture = ElvaServiceController.getInstance().getUserInfo().getUserPic();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showConversationInList(userName, userPicture, contentMap, 0);
			}
		});
	}

	public void showConversationInList(String sendName, String sendPic, Map<String, String> content, int ioFlag) {
		ChatMsg chatMsg = CommonUtils.getConversationChatNewMsg(sendName, sendPic, content, ioFlag);
		conversationDataList.add(chatMsg);
		refresConversationListView();
	}

	private void refresConversationListView() {
		if (!isShowConversation) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The reward icon logic runs only when either MQTT client reports rewards are
					// enabled; an empty conversation list leaves the current adapter in place.
					if (ABKCPMqtt.getIsReward() || NetMQTT.getIsReward())
						setNeedElvaOpenValue();

					if (conversationDataList != null && conversationDataList.size() > 0) {
						msgListView.setAdapter(new ChatBotMsgListNewAdapter(ChatMainActivity.this, conversationDataList));
						msgListView.setSelection(msgListView.getCount() - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setNeedElvaOpenValue() {
		int converSize = conversationDataList.size();
		// The size equal to the snapshot means no message has arrived since the last evaluation,
		// so the icon is hidden.
		if (converSize > 1) { // the first entry is the welcome message, so the list must hold more than one
			if (converSize == conversationDataListSize) {
				isSuccessEvaluateSubmit = true;
			} else {
				isSuccessEvaluateSubmit = false;
			}
			// Only rows after the snapshot are scanned, or all rows when no evaluation was sent
			// yet. Example: snapshot 5 and 7 rows checks rows 5 and 6. The last received row
			// scanned sets isShowRewardIcon, and a false result leaves the icon as it was.
			if (!isSuccessEvaluateSubmit) {// If not successfully submitted the score, see if there are opposite messages that need to show the icon
				if (conversationDataListSize > 0) {
					for (int i = conversationDataListSize; i < converSize; i++) {
						setShowRewardStatus(i);
					}
				} else {
					for (int i = 0; i < converSize; i++) {
						setShowRewardStatus(i);
					}
				}

				if (isShowRewardIcon) {
					iv_conversation_reward.setVisibility(View.VISIBLE);
				}
			} else {
				iv_conversation_reward.setVisibility(View.GONE);
			}
		}

	}

	private void setShowRewardStatus(int position) {
		ChatMsg conversationMsg = conversationDataList.get(position);
		// Only received rows (direct 1) count, row 0 is skipped, and a sender named "System" in
		// any case turns the icon off.
		if (conversationMsg != null && conversationMsg.getDirect() == 1) {
			if (position == 0)// first msg not need
				return;
			String gmName = conversationMsg.getGmName();
			if (gmName == null) {
				gmName = "";
			}
			if (gmName.equalsIgnoreCase("System")) { // no show icon
				isShowRewardIcon = false;
			} else {
				isShowRewardIcon = true;
			}
		}
	}

	/**
	 * Adds a rating row (direct 10, status 1) that setConversationEvaluation later marks as rated,
	 * and sets goShowVip so rating returns to the bot view.
	 */
	public void refreshConversationEvaluation() {
		ElvaServiceController.getInstance().setEvaluationFlag(true);
		goShowVip = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChatMsg conversationMsg = new ChatMsg();
				conversationMsg.setDirect(10);
				conversationMsg.setCommentStatus(1);
				conversationDataList.add(conversationMsg);
				refresConversationListView();
			}
		});
	}

	public void setActionReplyList(String actions, String replys) {
		String[] actionArray, replyArray;
		// Null or empty input keeps the previous list. Splitting on an escaped "|" because split
		// takes a regex; Example: "buy|help" gives two entries, and trailing empty parts are
		// dropped by String.split.
		if (actions != null && !actions.equals("")) {
			actionArray = actions.split("\\|");
			actionList.clear();
			for (int i = 0; i < actionArray.length; i++) {
				actionList.add(actionArray[i]);
			}
		}

		if (replys != null && !replys.equals("")) {
			replyArray = replys.split("\\|");
			replyList.clear();
			for (int i = 0; i < replyArray.length; i++) {
				replyList.add(replyArray[i]);
			}
		}
	}

	public void refreshConversationFlag(int flag) {// 0关闭按钮，1显示按钮，3显示按钮并提示未读，其他切换到客服界面
		// The user-language locale is applied first so the button text set afterwards uses it.
		ResUtils.setResourcesByLocale(ChatMainActivity.this, ABMobileUtil.getDefaultForLocalLanguage(ElvaData.getInstance().getUserLanguage()));
		if (flag == 0) {
			isShowConversation = false;
			isShowConversationBtn = false;
		} else if (flag == 1) {
			// While an evaluation is pending, flag 1 becomes flag 3 with an unread count of at
			// least 1, so the button shows the unread dot.
			if (ElvaServiceController.getInstance().isEvaluationFlag()) {
				if (ElvaServiceController.getInstance().getUnReadMsgAmount() == 0) {
					ElvaServiceController.getInstance().setUnReadMsgAmount(1);
				}
				refreshConversationFlag(3);
				return;
			} else {
				isShowConversation = false;
				isShowConversationBtn = true;
			}
		} else if (flag == 3) {
			isShowConversation = false;
			isShowConversationBtn = true;
			isFlick = true;
		} else {
			isShowConversation = true;
			isShowConversationBtn = false;
			ElvaServiceController.getInstance().setUnReadMsgAmount(0);
		}

		startRefreshConversationFlag(flag);
	}

	private void startRefreshConversationFlag(final int flag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					// The dot shown for flag 3 stays only if the button is shown;
					// setHideConversation hides the dot as well.
					if (flag == 3) {
						iv_reddot_alert.setVisibility(View.VISIBLE);
					} else {
						iv_reddot_alert.setVisibility(View.GONE);
					}
					// The button appears only after either MQTT client has received evaluation
					// info; once an evaluation was done, CommonUtils.isShowConversation decides.
					if (isShowConversationBtn && (ABKCPMqtt.isReceiveEvaluationInfo || NetMQTT.isReceiveEvaluationInfo)) {
						if (isEvaluation) {
							if (CommonUtils.isShowConversation()) {
								setShowConversation();
							} else {
								setHideConversation();
							}
						} else {
							setShowConversation();
						}
					} else {
						setHideConversation();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setShowConversation() {
		conversationShowButton.setVisibility(View.VISIBLE);
		conversationShowButton.setText(ResUtils.getId(ChatMainActivity.this, "string", "goto_Elva"));
		// The dot needs an unread count and isFlick, and is skipped while the button is animating.
		if (isFlick && ElvaServiceController.getInstance().getUnReadMsgAmount() > 0 && conversationShowButton.getAnimation() == null) {
			iv_reddot_alert.setVisibility(View.VISIBLE);
		}
	}

	private void setHideConversation() {
		conversationShowButton.setVisibility(View.GONE);
		iv_reddot_alert.setVisibility(View.GONE);
	}

	// 隐藏或显示 连接GM的按钮 canShow false:隐藏 ;true 显示;
	public void hideMainConversationShowButton(final boolean canShow) {// 初始化显示Elva按钮
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					// Even with canShow true the button stays hidden until evaluation info was
					// received.
					if (canShow && (ABKCPMqtt.isReceiveEvaluationInfo || NetMQTT.isReceiveEvaluationInfo)) {
						conversationShowButton.setVisibility(View.VISIBLE);
						if (isFlick && ElvaServiceController.getInstance().getUnReadMsgAmount() > 0) {
							iv_reddot_alert.setVisibility(View.VISIBLE);
						}

					} else {
						conversationShowButton.setVisibility(View.GONE);
						iv_reddot_alert.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/****************************** 点击事件 ***********************************/
	// 点击语音转文字
	public void onChangeWordVoice(View view) {
		ABMobileUtil.startVoiceRecognitionActivity(ChatMainActivity.this, VOICE_RECOGNITION_REQUEST_CODE);
	}

	/**
	 * 在UI线程切换到客服会话界面
	 */
	public void runRefreshConversationView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					refreshConversationView();
					if (conversationDataList.size() > 0) {
						// Records the timestamp of the newest conversation row as the GM chat
						// timestamp after switching views.
						ElvaData.getInstance().setGMChatTimeStamp(conversationDataList.get(conversationDataList.size() - 1).getDateStamp());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onConversationShowClick(View view) {
		refreshConversationView();
		CommonUtils.stopFlick(view);
		// A null view skips the timestamp update; stopFlick receives the view as passed.
		if (view != null) {
			if (conversationDataList.size() > 0) {
				ElvaData.getInstance().setGMChatTimeStamp(conversationDataList.get(conversationDataList.size() - 1).getDateStamp());
			}
		}

	}

	private void refreshConversationView() {
		ABSharePreferenceUtil.saveInt("unreadCount", cs_message_count);
		// Remembers whether the bot data was local, then switches to conversation mode with
		// conversationType true so leaving returns to the bot view.
		if (AIBotManager.isLocalGetData) {
			isAIBotLogin = true;
		} else {
			isAIBotLogin = false;
		}
		showType = 3;
		setShowUploadImgButton();
		refreshConversationFlag(2);
		refresConversationListView();
		conversationType = true;
		isFlick = false;
	}

	public void onBackArrowClick(View view) {
		exitActivity();

	}

	private void exitActivity() {
		// Leaving a conversation entered from the bot view returns there; a conversation opened on
		// its own sends logout type 2 and closes.
		if (isShowConversation) {
			isShowReqForm = false;
			goShowVip = false;
			if (conversationType) {
				refreshConversationFlag(1);
				refresListView();
				setBottomArena(true);
				showType = 0;
			} else {
				CBLogoutCommand cBLogoutCommand = new CBLogoutCommand(2, "", null, CommonUtils.list2JsonArrayTags(tagList));
				NetController.getInstance().sendClientRequest(cBLogoutCommand);
				isLogoutSent = true;
				this.finish();
			}

		} else {
			goShowVip = false;
			// Leaving the bot view sends logout type 1 with the comment type from the message
			// rows; the full message list goes along only when the bot data is local.
			String logoutCommentType = ABLogoutCommentTypeUtil.getLogoutCommentType(msgDataList);

			CBLogoutCommand cBLogoutCommand;
			if (AIBotManager.isLocalGetData) {
				cBLogoutCommand = new CBLogoutCommand(1, logoutCommentType, CommonUtils.list2JsonArray(msgDataList), CommonUtils.list2JsonArrayTags(tagList));
			} else {
				cBLogoutCommand = new CBLogoutCommand(1, logoutCommentType, null, CommonUtils.list2JsonArrayTags(tagList));
			}

			NetController.getInstance().sendClientRequest(cBLogoutCommand);
			isLogoutSent = true;
			this.finish();

		}
	}

	public void setBottomArena(final boolean canShow) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Showing restores the input, send and, if supported, voice controls, with the
				// upload button only in conversation mode; hiding also closes the keyboard.
				if (canShow) {
					if (isShowConversation) {
						setShowUploadImgButton();
					} else {
						setHideUploadImgButton();
					}

					if (contentEditText.getVisibility() != View.VISIBLE) {
						contentEditText.setVisibility(View.VISIBLE);
					}
					if (sendButton.getVisibility() != View.VISIBLE) {
						sendButton.setVisibility(View.VISIBLE);
					}

					if (canVoice) {
						if (wordVoiceImgButton.getVisibility() != View.VISIBLE) {
							wordVoiceImgButton.setVisibility(View.VISIBLE);
						}
					}
				} else {
					ABMobileUtil.hideIMM(ChatMainActivity.this);
					if (contentEditText.getVisibility() != View.GONE) {
						contentEditText.setVisibility(View.GONE);
					}
					setHideUploadImgButton();
					if (sendButton.getVisibility() != View.GONE) {
						sendButton.setVisibility(View.GONE);
					}
					if (wordVoiceImgButton.getVisibility() != View.GONE) {
						wordVoiceImgButton.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	public void onOpenAlbum(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.startActivityForResult(intent, OPEN_ALBUM);
	}

	public void showConversation() {
		// Does nothing while a request form is shown. conversationType comes from isAIBotLogin,
		// which is consumed here once.
		if (!isShowReqForm) {
			if (conversationDataList.size() > 0) {
				ElvaData.getInstance().setGMChatTimeStamp(conversationDataList.get(conversationDataList.size() - 1).getDateStamp());
			}
			refreshConversationFlag(2);
			refresConversationListView();
			if (isAIBotLogin) {
				conversationType = true;
				isAIBotLogin = false;
			} else {
				conversationType = false;
			}
			isFlick = false;
		}
	}

	public void sendEvaluation(int evaluationPoint, JSONArray tags, String comment) {
		if (!ABMqttUtil.checkDisConnect(ChatMainActivity.this)) {
			return;
		}
		CBEvaluationCommand cBEvaluationCommand = new CBEvaluationCommand(evaluationPoint, tags, comment);
		NetController.getInstance().sendClientRequest(cBEvaluationCommand);

		// The snapshot lets setNeedElvaOpenValue tell whether messages arrived after this rating;
		// the icon is hidden and the pending flag cleared.
		conversationDataListSize = conversationDataList.size();
		iv_conversation_reward.setVisibility(View.GONE);
		ElvaServiceController.getInstance().setEvaluationFlag(false);
	}

	// 上传图片完成后发送图片消息
	public void getUploadResult(final String uploadPath) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The uploaded path goes to whichever mode is on screen when the upload
					// finishes, not when it started.
					if (isShowConversation) {
						doSendConversationMsg(true, uploadPath);
					} else {
						doSendMsg(true, uploadPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public int getShowType() {
		return showType;
	}

	public boolean getisShowConversation() {
		return isShowConversation;
	}

	private void setShowUploadImgButton() {
		ll_uploadImgButton.setVisibility(View.VISIBLE);
		if (uploadImgButton.getVisibility() != View.VISIBLE) {
			uploadImgButton.setVisibility(View.VISIBLE);
		}
	}

	private void setHideUploadImgButton() {
		ll_uploadImgButton.setVisibility(View.GONE);
		if (uploadImgButton.getVisibility() != View.GONE) {
			uploadImgButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<String> requestPermissionList = new ArrayList<>();
		// Collects the permissions not granted, matching each name with its result by index.
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			int result = grantResults[i];
			if (result != PackageManager.PERMISSION_GRANTED) {
				requestPermissionList.add(permission);
			}
		}

		// The dialog offers the app settings only when at least one denied permission can no
		// longer be requested.
		if (!requestPermissionList.isEmpty() && ABMobileUtil.somePermissionPermanentlyDenied(this, requestPermissionList)) {
			ABMobileUtil.showMessageOKCancel(this,
					getString(ResUtils.getId(getApplicationContext(), "string", "permission_denied_message")),
					getString(ResUtils.getId(getApplicationContext(), "string", "setting")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ABMobileUtil.startAppSettings(ChatMainActivity.this);
						}
					});
		}

	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; an album pick goes on to the storage permission check
		// with request code WRITE_EXTERNAL_STORAGE.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case OPEN_ALBUM:
				ABMobileUtil.onActivityResultCheckSelfPermission(ChatMainActivity.this, data, WRITE_EXTERNAL_STORAGE);
				break;
			case VOICE_RECOGNITION_REQUEST_CODE:
				// 处理语音识别结果
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null && matches.size() > 0) {
					// The best recognition match is appended to the existing text with the cursor
					// at the end. Example: "hi " plus "there" gives "hi there".
					StringBuffer buffer = new StringBuffer(contentEditText.getText().toString());
					buffer.append(matches.get(0));
					contentEditText.setText(buffer.toString());
					contentEditText.setSelection(buffer.length());
				}
				break;
			default:
				break;
			}
		}
	}

	// touch outside the input area hides the keyboard
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// Only a touch-down is checked, so the keyboard closes once per tap outside the input.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();
				if (ABMobileUtil.isShouldHideInput(v, event)) {
					ABMobileUtil.hideIMM(ChatMainActivity.this);
				}
			}
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If dispatching throws, the event is reported as not handled.
		return false;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the user-language locale after each configuration change.
		ResUtils.setResourcesByLocale(ChatMainActivity.this, ABMobileUtil.getDefaultForLocalLanguage(ElvaData.getInstance().getUserLanguage()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The entry button can show only in the in-game view; the conversation view always hides
		// it.
		if (showType == 0) {
			if ((isShowConversationBtn || CommonUtils.isShowConversation()) && (ABKCPMqtt.isReceiveEvaluationInfo || NetMQTT.isReceiveEvaluationInfo)) {
				hideMainConversationShowButton(true);
			} else {
				hideMainConversationShowButton(false);
			}

		} else {
			hideMainConversationShowButton(false);
		}

		// The receiver object is reused, but registered on each resume and unregistered on each
		// pause, so the two calls stay paired.
		if (netWorkStateReceiver == null) {
			netWorkStateReceiver = new NetWorkStateReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkStateReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(netWorkStateReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The evaluation-info flags survive only when the screen was opened for the web view.
		if (!openElvaWeb) {
			ABKCPMqtt.isReceiveEvaluationInfo = false;
			NetMQTT.isReceiveEvaluationInfo = false;
		}

		ABMqttUtil.setUseLocalWelcomeText(false);
		AIBotManager.isInitLocalData = false;
		conversationDataList.clear();

		// Resets the static logout comment flags so the next screen starts from "0".
		ABLogoutCommentTypeUtil.logoutCommentType_star = "0";
		ABLogoutCommentTypeUtil.logoutCommentType_url_click = "0";
		ABLogoutCommentTypeUtil.logoutCommentType_url_submit = "0";

		// Sends logout type 2 only when exitActivity has not sent one, then clears the tags it
		// carried.
		if (!isLogoutSent) {
			CBLogoutCommand cBLogoutCommand = new CBLogoutCommand(2, "", null, CommonUtils.list2JsonArrayTags(tagList));
			NetController.getInstance().sendClientRequest(cBLogoutCommand);
		}
		tagList.clear();

	}

}
