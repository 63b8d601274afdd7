/*
 * Bridges the game side to the chat SDK: it sets up the current user, chat UI, database and API
 * implementations, and then connects the chat socket once switch and global config are requested.
 * Message queries find a channel controller through ECKChannelManager and read that channel's
 * in-memory message list. History queries fall back to the message database when memory holds too
 * few messages. A per-tab cache of last messages is filled lazily for country and alliance tabs
 * and pushed through updateLastMessage. Results for the game are GameMessage objects serialized to
 * JSON.
 */
package com.cyvalia.manager.api.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKExceptionHander;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.common.ECKResultHander;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.manager.ECKNetWorkManager;
import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.lanvetor.manager.ECKSwitchManager;
import com.lanvetor.network.ECKWebSocketManager;
import com.lanvetor.user.ECKUserInfo;
import com.lanvetor.user.ECKUserManager;
import com.lanvetor.util.ECKLog;
import com.lanvetor.util.MessageComparator;
import com.cyvalia.config.ConfigManager;
import com.cyvalia.config.model.GlobalConfig;
import com.cyvalia.data.api.impl.ConversationApiImpl;
import com.cyvalia.data.api.impl.FriendApiImpl;
import com.cyvalia.data.api.impl.GameApiImpl;
import com.cyvalia.data.api.impl.GroupApiImpl;
import com.cyvalia.game.model.GameMessage;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.api.ChatSDKApi;
import com.cyvalia.translate.impl.TranslateApiImpl;
import com.cyvalia.ui.dynamic.DynamicUIManager;
import com.cyvalia.ui.impl.AvatarApiImpl;
import com.cyvalia.ui.impl.UIApiImpl;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ninepatch.NinePatchUtils;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.JsonUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatSDKApiImpl implements ChatSDKApi {

	private static final String TAG = "ChatSDKApiImpl";
	/**
	 * Passed to retry() in initConfig, so a failing config query is resubscribed up to three more
	 * times before the default GlobalConfig is emitted.
	 */
	public static final int RETRY_COUNT = 3;

	/**
	 * Keyed by ChatTab value. Single and group messages share the CUSTOM key, and only a non-null
	 * message is ever stored.
	 */
	private Map<Integer, ECKMessageInfo> lastMessageCache = new ConcurrentHashMap<>();
	@Override
	public void initSDK(String userId, String userName, String avatarUrl, long sid, int countryId, int tableId,
						String flag, int level, String allianceTag, String allianceName, int channelId, String kingdomId) {
		// initSDK calls check() on the new user info, while updateUser does not.
		ECKUserInfo userInfo = new ECKUserInfo(userId, userName, avatarUrl, sid, countryId, tableId, flag, level, allianceTag, allianceName, channelId, kingdomId);
		userInfo.check();
		ECKUserManager.getInstance().setCurrentUserInfo(userInfo);
		initSwitchAndConfig(userInfo);
		// init() runs right after the switch/config request is issued, without waiting for its
		// callback, so the UI and database setup does not depend on the network result.
		init();
	}

	@Override
	public void updateUser(String userId, String userName, String avatarUrl, long sid, int countryId, int tableId,
						   String flag, int level, String allianceTag, String allianceName, int channelId, String kingdomId) {
		SDKLog.d(TAG, "updateUser" + allianceName);
		ECKUserInfo userInfo = new ECKUserInfo(userId, userName, avatarUrl, sid, countryId, tableId, flag, level, allianceTag, allianceName, channelId, kingdomId);
		ECKUserManager.getInstance().setCurrentUserInfo(userInfo);
		DynamicUIManager.getInstance().update();
		// The empty callback means an update refreshes switch and config but does not reconnect
		// the socket, unlike initSDK.
		ECKNetWorkManager.getInstance().requestSwitchAndConfig(new ECKExceptionHander() {
			@Override
			public void finish(Exception exception) {
			}
		});
	}


	@Override
	public void showChatActivity(Activity activity, int type, String id) {
		// A null or finishing activity cannot host a new screen, so the call is ignored.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// Any negative type opens the custom tab. Non-negative values go through
		// ECKChannelType.fromInt, and unmatched types fall back to the country tab.
		if (type < 0) {
			ChatMainActivity.showCustomTab(activity);
		} else {
			ECKChannelType channelType = ECKChannelType.fromInt(type);
			if (ECKChannelType.COUNTRY == channelType) {
				ChatMainActivity.showCountryTab(activity);
			} else if (ECKChannelType.ALLIANCE == channelType) {
				ChatMainActivity.showAllianceTab(activity);
			} else if (ECKChannelType.SINGLE == channelType || ECKChannelType.GROUP == channelType) {
				// A single or group chat needs a conversation id. Without one, the country tab
				// opens instead.
				if (!TextUtils.isEmpty(id)) {
					ChatActivity.showActivity(activity, id, ECKChannelType.toConversationType(channelType).value());
				} else {
					ChatMainActivity.showCountryTab(activity);
				}
			} else if (ECKChannelType.DRAGON_MATE_COUNTRY == channelType || ECKChannelType.DRAGON_MATE_ALLIANCE == channelType) {
				// Dragon mate channels open ChatActivity even when id is empty.
				ChatActivity.showActivity(activity, id, ECKChannelType.toConversationType(channelType).value());
			} else {
				ChatMainActivity.showCountryTab(activity);
			}
		}
	}

	@Override
	public String queryLastMessage(int type, String id) {
		// Returns null when the channel has no controller or no messages, so the game gets null
		// rather than an empty JSON object.
		ECKMessageInfo lastMessage = queryLastMessageInfo(type, id);
		if(lastMessage == null){
			return null;
		}
		return JsonUtils.toJson(new GameMessage(lastMessage));
	}

	@Override
	public String queryLastMessage(int tabId) {
		// Only COUNTRY and ALLIANCE tabs are filled lazily here. The CUSTOM tab is filled only by
		// updateLastMessage. A lookup that finds nothing is not cached, so it is retried on the
		// next call.
		if (!lastMessageCache.containsKey(tabId)) {
			if (ChatTab.COUNTRY.value() == tabId) {
				ECKMessageInfo lastMessageInfo = queryLastMessageInfo(ECKChannelType.COUNTRY.value(), null);
				if (lastMessageInfo != null) {
					lastMessageCache.put(tabId, lastMessageInfo);
				}
			} else if (ChatTab.ALLIANCE.value() == tabId) {
				ECKMessageInfo lastMessageInfo = queryLastMessageInfo(ECKChannelType.ALLIANCE.value(), null);
				if (lastMessageInfo != null) {
					lastMessageCache.put(tabId, lastMessageInfo);
				}
			}
		}

		if (lastMessageCache.containsKey(tabId)) {
			ECKMessageInfo lastMessageInfo = lastMessageCache.get(tabId);

			if (lastMessageInfo != null) {
				String result = JsonUtils.toJson(new GameMessage(lastMessageInfo));
				SDKLog.d(TAG, "queryLastMessage result:" + result);
				return result;
			}

		}

		return null;
	}

	@Override
	public void sendMessage(int type, String id, String content, ECKMessageShowType showType, String roomList, int channelId, String userInfo) {
		ECKChannelType channelType = ECKChannelType.fromInt(type);
		ECKChannelController controller;
		// Special channels are found by type alone, while other channels also need the id. Without
		// a controller or channel info, the message is dropped silently.
		if (ECKChannelManager.isSpecialChannel(channelType)) {
			controller = ECKChannelManager.getInstance().getSpecialChannelController(channelType);
		} else {
			controller = ECKChannelManager.getInstance().getChannelController(id, channelType);
		}
		if (controller == null || controller.channelInfo == null) {
			return;
		}
		controller.sendMessage(content, showType, null, roomList, channelId, userInfo, new ECKResultHander() {
			@Override
			public void callback(Map<String, Object> result) {
				ECKLog.log("游戏调用发消息接口回调:" + result);
			}
		});
	}

	@Override
	public String queryHistoryMessage(int type, String id, long date, int count, boolean isReverse) {
		ECKChannelType channelType = ECKChannelType.fromInt(type);
		ECKChannelController controller;
		if (ECKChannelManager.isSpecialChannel(channelType)) {
			controller = ECKChannelManager.getInstance().getSpecialChannelController(channelType);
		} else {
			controller = ECKChannelManager.getInstance().getChannelController(id, channelType);
		}
		if (controller == null || controller.channelInfo == null) {
			return null;
		}
		List<ECKMessageInfo> messageList = null;
		// A non-positive date means "before now" and a non-positive count means 100. For example,
		// date 0 and count 0 return up to 100 messages older than the current time.
		long time = date <= 0 ? System.currentTimeMillis() : date;
		int limit = count <= 0 ? 100 : count;

		messageList = new ArrayList<>(limit);
		List<ECKMessageInfo> eckMessageInfos = controller.channelInfo.getMessageList();
		for (ECKMessageInfo eckMessageInfo : eckMessageInfos) {
			if (eckMessageInfo == null) {
				continue;
			}
			// Only messages strictly older than the cutoff are kept, so a message whose serverTime
			// equals date is excluded.
			if (eckMessageInfo.serverTime < time) {
				messageList.add(eckMessageInfo);
			}
		}
		// at most limit of them: the newest
		Collections.sort(messageList, new MessageComparator());
		if (messageList.size() > limit) {
			// Drops the front of the sorted list and keeps the last limit entries. With 130
			// matches and limit 100, the first 30 are cleared.
			messageList.subList(0, messageList.size() - limit).clear();
		}

		//内存不够则去数据库读
		if (messageList.size() < limit) {
			Collections.sort(messageList, new MessageComparator());
			// The database is read from just before the first in-memory message after sorting, or
			// from the cutoff time when memory had none. For example, 40 in-memory matches with
			// limit 100 ask the database for 60 more.
			long sTime = time;
			if (!messageList.isEmpty()) {
				sTime = messageList.get(0).serverTime;
			}
			List<ECKMessageInfo> dbList = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(controller.channelInfo, sTime, limit - messageList.size());
			if (dbList != null && !dbList.isEmpty()) {
				for (ECKMessageInfo eckMessageInfo : dbList) {
					messageList.add(eckMessageInfo);
				}
			}
		}

		// The database rows are appended after the in-memory ones, so the combined list is sorted
		// again before any reversal.
		Collections.sort(messageList, new MessageComparator());

		if (isReverse) {
			Collections.reverse(messageList);
		}

		List<GameMessage> showMessageList = new ArrayList<>(messageList.size());
		for(ECKMessageInfo messageInfo : messageList){
			showMessageList.add(new GameMessage(messageInfo));
		}
		SDKLog.d(TAG, "messageList:" + showMessageList.size());
		return JsonUtils.toJson(showMessageList);
	}

	@Override
	public void updateLastMessage(ECKMessageInfo message) {
		// A message without a channel type cannot be mapped to a tab. Channel types other than
		// country, alliance, single and group are also ignored.
		if (message == null || message.channelType == null) {
			return;
		}
		ECKChannelType channelType = message.channelType;
		if (ECKChannelType.COUNTRY == channelType) {
			lastMessageCache.put(ChatTab.COUNTRY.value(), message);
		} else if (ECKChannelType.ALLIANCE == channelType) {
			lastMessageCache.put(ChatTab.ALLIANCE.value(), message);
		} else if (ECKChannelType.SINGLE == channelType || ECKChannelType.GROUP == channelType) {
			// Single and group chats share one slot, so whichever of them arrived last is what the
			// custom tab reports.
			lastMessageCache.put(ChatTab.CUSTOM.value(), message);
		}
	}



	/**
	 * Uses the same controller lookup as sendMessage and returns the last element of the channel's
	 * in-memory list as the last message. It returns null when the controller, its channel info,
	 * or the list is missing or empty.
	 */
	public ECKMessageInfo queryLastMessageInfo(int type, String id) {
		ECKChannelType channelType = ECKChannelType.fromInt(type);
		ECKChannelController controller;
		if (ECKChannelManager.isSpecialChannel(channelType)) {
			controller = ECKChannelManager.getInstance().getSpecialChannelController(channelType);
		} else {
			controller = ECKChannelManager.getInstance().getChannelController(id, channelType);
		}
		if (controller == null || controller.channelInfo == null) {
			return null;
		}

		List<ECKMessageInfo> messageList = controller.channelInfo.getMessageList();
		if (messageList != null && !messageList.isEmpty()) {
			return messageList.get(messageList.size() - 1);
		}

		return null;
	}

	/**
	 * 请求开关及全局配置，然后连接socket聊天服务器
	 */
	private void initSwitchAndConfig(final ECKUserInfo userInfo) {
		// The dispatcher is added as a socket observer before the connection starts, and the
		// connection starts even when the request finished with an exception.
		ECKNetWorkManager.getInstance().requestSwitchAndConfig(new ECKExceptionHander() {
			@Override
			public void finish(Exception exception) {
				ECKLog.log("请求开关和全局配置结束，开始连接聊天服务器Socket...");
				ECKServerMessageDispatcher dispatcher = ECKServerMessageDispatcher.getInstance();
				ECKWebSocketManager.getInstance().addObserver(dispatcher);
				ECKWebSocketManager.getInstance().connectChatServer();
			}
		});
	}



	private void initConfig(final ECKUserInfo userInfo) {
		String appId = ChatSDKManager.getInstance().getGameContext().getAppId();
		// On failure after the retries, onErrorReturnItem emits an empty GlobalConfig, so the
		// subscriber always goes on to connect the socket. Subscription, unsubscription and the
		// callback all run on the io scheduler.
		ConfigManager.getInstance().queryConfig(appId, userInfo)
				.retry(RETRY_COUNT)
				.onErrorReturnItem(new GlobalConfig())
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(new Consumer<GlobalConfig>() {
					@Override
					public void accept(GlobalConfig config) throws Exception {
						// Logs false when the config is null, otherwise the config itself.
						SDKLog.d(TAG, "initConfig : " + (config == null ? false : config));
						ECKLog.log("请求开关和全局配置结束，开始连接聊天服务器Socket...");
						ECKServerMessageDispatcher dispatcher = ECKServerMessageDispatcher.getInstance();
						ECKWebSocketManager.getInstance().addObserver(dispatcher);
						ECKWebSocketManager.getInstance().connectChatServer();
					}
				});
	}

	/**
	 * The Unity side is notified only after chat UI, database, chat APIs and dynamic UI have all
	 * been set up in this order.
	 */
	private void init() {
		initChatUI();
		initDatabase();
		initChatApi();
		initUI();
		UnityManager.getInstance().getAPI().notifyChatInitFinish();
	}

	private void initChatUI() {
		// The mate flag from the game config and the switch manager's debug mode are read at init
		// time and passed to ChatUIManager along with the UI and avatar implementations.
		boolean isMate = ChatSDKManager.getInstance().getGameContext().getConfig().isMateEnable();
		ChatUIManager.getInstance().init(isMate, ECKSwitchManager.getInstance().isDebugMode(), new UIApiImpl(), new AvatarApiImpl());
	}

	private void initDatabase() {
		Context context = ChatSDKManager.getInstance().getContext();
		// The database is given the SDK context first, and then initDatabase runs with fixed
		// flags.
		DBManager.getInstance().initDB(context);
		DBManager.initDatabase(false, true);
	}

	private void initChatApi() {
		// Registers the conversation, friend, group, translate and game implementations with
		// ChatApiManager in a single call.
		ChatApiManager.getInstance().initApi(new ConversationApiImpl(), new FriendApiImpl(),
				new GroupApiImpl(), new TranslateApiImpl(), new GameApiImpl());
	}

	private void initUI() {
		Context context = ChatSDKManager.getInstance().getContext();
		// DynamicUIManager and NinePatchUtils are both initialized with the SDK context.
		// updateUser later calls update() on DynamicUIManager, so this init runs first during
		// initSDK.
		DynamicUIManager.getInstance().init(context);
		NinePatchUtils.init(context);
	}
}
