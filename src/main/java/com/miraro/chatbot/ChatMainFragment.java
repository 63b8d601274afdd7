/*
 * Drives a chat screen that switches one ListView between a bot chat list (msgDataList) and a live
 * agent conversation list (conversationDataList). Text, voice input and album uploads are routed
 * by sendMessage and getUploadResult to a conversation command, a local AIBotManager reply or a
 * player message command. Text messages are also added to the matching list locally before it is
 * redrawn. Server-side callers reach the refresh and show methods, which hop to the UI thread
 * through runOnUiThread. refreshConversationFlag sets the mode flags and the visibility of the
 * contact button, and exitActivity and onDestroy send a logout command, with isLogoutSent keeping
 * onDestroy from sending a second one. Arguments are read in onCreate, views are wired once in
 * onViewCreated, and the network receiver is registered in onResume and removed in onPause.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.miraro.chatbot.view.BackHandledFragment;
import com.miraro.chatbot.view.ChatBotMsgListNewAdapter;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.miraro.chatbot.view.FragmentAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ChatMainFragment extends BackHandledFragment {
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on OPEN_ALBUM and
     * VOICE_RECOGNITION_REQUEST_CODE, and WRITE_EXTERNAL_STORAGE is only handed on to the
     * permission helper.
     */
    private static final int OPEN_ALBUM = 1;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 2;
    private static final int WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Set to true only by refreshConversationFlag with a type other than 0, 1 or 3; it picks which
     * list refresh actually draws and where sendMessage and getUploadResult route input.
     */
    public boolean isShowConversation = false;//是否正在与GM聊天
    public boolean isShowConversationBtn = false;//是否展示联系客服按钮
    /**
     * Static, so its value outlives this instance; showConversation does nothing while it is true,
     * and exitActivity clears it when leaving the conversation.
     */
    public static boolean isShowReqForm = false;
    /**
     * Only 0 and 3 start loading in initShowMainView; refreshConversationView sets 3 and
     * exitActivity resets it to 0 when returning to the bot chat.
     */
    private int showType = 0;//0:聊天界面;3:会话界面
    /**
     * Holds the type of the most recent refreshConversationFlag call; hideConversationShowButton
     * keeps the button hidden while it is 2, the in-conversation type.
     */
    private int showTypeLast;
    /**
     * Read by exitActivity: true returns to the bot chat, while false sends a logout and finishes
     * the activity.
     */
    public boolean conversationType = false;//true:从faq回话界面;false:从普通聊天回话界面
    /**
     * Saved as the "unreadCount" preference each time the conversation view is shown or refreshed.
     */
    public static int cs_message_count = 0;
    /**
     * Set by refreshConversationFlag(3) and cleared when the conversation is opened; the red dot
     * is only shown while it is true and unread messages exist.
     */
    private boolean isFlick = false;
    /**
     * Set by refreshConversationEvaluation and consumed once by setConversationEvaluation;
     * exitActivity clears it as well.
     */
    public boolean goShowVip = false;
    public PhotoView fullImage;//点击图片展示大图

    public RelativeLayout chatLayout;
    public RelativeLayout fullImageLayout;

    private View view;
    private TextView conversationShowButton;//会话按钮
    private ImageButton faqlistShowButton;//FAQ按钮
    private ImageView iv_reddot_alert_op;//闪烁
    public ListView msgListView;
    /**
     * Bot chat messages in display order; also sent with the logout command when replies come from
     * local bot data.
     */
    private ArrayList<ChatMsg> msgDataList = new ArrayList<ChatMsg>();
    /**
     * Tags collected from server replies across the session; they are serialised into every logout
     * command and cleared in onDestroy.
     */
    private ArrayList<ChatMsg> tagList = new ArrayList<ChatMsg>();
    /**
     * Agent conversation messages in display order, including evaluation placeholders added by
     * refreshConversationEvaluation.
     */
    private ArrayList<ChatMsg> conversationDataList = new ArrayList<ChatMsg>();
    /**
     * Filled by setActionReplyList from "|"-separated strings, and emptied by every send path.
     */
    private ArrayList<String> actionList = new ArrayList<String>();
    private ArrayList<String> replyList = new ArrayList<String>();
    private ImageButton sendButton;
    private ImageButton uploadImgButton;
    private ImageButton wordVoiceImgButton;
    private EditText contentEditText;
    private TextView mainTitle;
    private LinearLayout ll_uploadImgButton;//发送图片按钮的布局

    private boolean isAIBotLogin = false;
    private boolean canVoice;

    //显示会话按钮的Handler
    public static Handler mHandler;

    private boolean isEvaluation = false;//显示评价按钮
    private boolean isLogoutSent = false;//exitActivity has sent the logout, so onDestroy sends none
    private NetWorkStateReceiver netWorkStateReceiver;
    private ElvaDbData elvaDbData;


    private ListView listView;
    private ABFaqAdapter adapter;
    private List<Faq> faqList = new ArrayList<>();
    /**
     * Length of the FAQ title last copied into the input; alertFaqInfo hides the suggestions when
     * the text has exactly this length, so the text change caused by picking a suggestion does not
     * reopen the list.
     */
    private int inputEditLength;

    /**
     * Size of conversationDataList at the last evaluation submit; setNeedElvaOpenValue compares
     * against it and scans only messages added after it.
     */
    private int conversationDataListSize;
    private boolean isSuccessEvaluateSubmit;
    /**
     * Result of the latest setShowRewardStatus call that met a non-first agent message; when a
     * scan meets no such message it keeps its earlier value.
     */
    private boolean isShowRewardIcon;
    private ImageView iv_conversation_reward;//广而台图标

    public ChatMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are applied to the shared UserInfo before any view exists, so the send paths
        // later read the updated name, picture and ids.
        initBundleData();
    }

    /**
     * Does nothing without arguments. Bundle keys take priority over defaults taken from the
     * current UserInfo or device. For example, with no "userId" key and an empty stored user id,
     * the device id becomes the user id.
     */
    private void initBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (getActivity() != null) {
                // Applies the user's language to the activity resources before the layout is
                // inflated.
                ResUtils.setResourcesByLocale(getActivity(), ABMobileUtil.getDefaultForLocalLanguage(ElvaData.getInstance().getUserLanguage()));
            }
            if (bundle.containsKey("showType")) {
                showType = bundle.getInt("showType");
            } else {
                showType = 0;
            }
            UserInfo info = ElvaServiceController.getInstance().getUserInfo();
            String userId;
            // An empty or null user id falls back to the device id, so userId is never taken from
            // an empty value.
            if (info != null && info.getUserId() != null && !info.getUserId().equals("")) {
                userId = info.getUserId();
            } else {
                userId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
            }
            // Defaults used when UserInfo has no server id or user name: "1" and "anonymous".
            String serverId = "1";
            if (info != null) {
                if (info.getServerId() != null && !info.getServerId().equals("")) {
                    serverId = info.getServerId();
                }
            }

            String playerName = "anonymous";
            if (info != null) {
                if (info.getUserName() != null && !info.getUserName().equals("")) {
                    playerName = info.getUserName();
                }
            }
            // Only show types 0 and 3 write into UserInfo, and only when it exists; other types
            // leave it untouched.
            if (3 == showType || showType == 0) {
                if (info != null) {
                    info.setUserPic("default_player_elva");

                    if (bundle.containsKey("userName")) {
                        info.setUserName(bundle.getString("userName"));
                    } else {
                        info.setUserName(playerName);
                    }
                    if (bundle.containsKey("userId")) {
                        info.setUserId(bundle.getString("userId"));
                    } else {
                        info.setUserId(userId);
                    }
                    if (bundle.containsKey("serverId")) {
                        info.setServerId(bundle.getString("serverId"));
                    } else {
                        info.setServerId(serverId);
                    }
                    // Missing customData and parseId become empty strings rather than keeping
                    // earlier values.
                    if (bundle.containsKey("customData")) {
                        info.setCustomData(bundle.getString("customData"));
                    } else {
                        info.setCustomData("");
                    }
                    if (bundle.containsKey("parseId")) {
                        info.setParseId(bundle.getString("parseId"));
                    } else {
                        info.setParseId("");
                    }
                    // The conversation flag is only written for the bot chat type, defaulting to
                    // "0".
                    if (showType == 0) {
                        if (bundle.containsKey("showConversationFlag")) {
                            info.setShowConversationFlag(bundle.getString("showConversationFlag"));
                        } else {
                            info.setShowConversationFlag("0");
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //注册触屏事件的接口
        OPActivity.MyTouchListener myTouchListener = new OPActivity.MyTouchListener() {
            @Override
            public void onTouchEvent(MotionEvent ev) {
                // 处理手势事件
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getActivity() != null) {
                        View v = getActivity().getCurrentFocus();
                        if (ABMobileUtil.isShouldHideInput(v, ev)) {
                            //在这里实现隐藏输入法的操作
                            ABMobileUtil.hideIMM(getActivity());
                        }
                    }
                }
            }
        };
        if (getActivity() != null) {
            ((OPActivity) getActivity()).registerMyTouchListener(myTouchListener);
        }
        // Once view has been cached, the earlier root is returned instead of inflating again, and
        // onViewCreated's guard then skips all wiring.
        if (view == null) {
            return inflater.inflate(ResUtils.getId(getActivity(), "layout", "ab__main_message_fragment"), container, false);
        } else {
            return view;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring runs once per instance, because listeners and adapters would otherwise be
        // attached again to the cached view.
        if (this.view != null)
            return;
        this.view = view;
        // Order matters: initView sets up singletons and the FAQ adapter, initLayoutView finds the
        // widgets, initControlView attaches listeners to those widgets, and initShowMainView
        // starts loading.
        initView();
        initLayoutView();
        initControlView();
        initShowMainView();
    }

    private void initView() {
        if (getActivity() != null) {
            // Applies a fixed Holo light theme to the host activity.
            getActivity().setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        }
        //初始化图片加载工具
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Registers this fragment with ChatServiceActivity; exitActivity clears it with null and
        // onResume sets it again.
        ChatServiceActivity.setChatFragment(this);

        NetController.getInstance().init();
        // Resets shared static state each time the view is first set up: the MQTT type, tags, the
        // local welcome text flag and the local bot data flag.
        ABKCPMqttHelper.mqttType = -1;
        tagList.clear();
        ABMqttUtil.setUseLocalWelcomeText(false);
        AIBotManager.isInitLocalData = false;

        elvaDbData = new ElvaDbData();
        adapter = new ABFaqAdapter(getActivity());
    }

    private void initLayoutView() {
        if (getActivity() != null) {
            // Title, contact button, red dot, reward icon and FAQ button live in the activity
            // layout, while the remaining widgets are looked up in the fragment root.
            mainTitle = (TextView) getActivity().findViewById(ResUtils.getId(getActivity(), "id", "ab__main_title_op"));
        }
        conversationShowButton = (TextView) getActivity().findViewById(ResUtils.getId(getActivity(), "id", "ab__btn_conversation_op"));
        iv_reddot_alert_op = (ImageView) getActivity().findViewById(ResUtils.getId(getActivity(), "id", "iv_reddot_alert_op"));
        iv_conversation_reward = (ImageView) getActivity().findViewById(ResUtils.getId(getActivity(), "id", "iv_conversation_reward"));
        faqlistShowButton = (ImageButton) getActivity().findViewById(ResUtils.getId(getActivity(), "id", "ab__btn_faqlist"));
        ll_uploadImgButton = (LinearLayout) view.findViewById(ResUtils.getId(getActivity(), "id", "ab__open_albumParent"));
        msgListView = (ListView) view.findViewById(ResUtils.getId(getActivity(), "id", "ab__msg_list"));
        sendButton = (ImageButton) view.findViewById(ResUtils.getId(getActivity(), "id", "ab__input_send_btn"));
        uploadImgButton = (ImageButton) view.findViewById(ResUtils.getId(getActivity(), "id", "ab__open_album"));
        wordVoiceImgButton = (ImageButton) view.findViewById(ResUtils.getId(getActivity(), "id", "ab__chat_word_voice"));
        contentEditText = (EditText) view.findViewById(ResUtils.getId(getActivity(), "id", "ab__input_edit"));
        chatLayout = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "id", "rl_id1"));
        fullImageLayout = (RelativeLayout) view.findViewById(ResUtils.getId(getActivity(), "id", "rl_id2"));
        fullImage = (PhotoView) view.findViewById(ResUtils.getId(getActivity(), "id", "imageViewFull"));

        // FAQ suggestion list shown under the input; separate from msgListView, which shows the
        // chat itself.
        listView = (ListView) view.findViewById(ResUtils.getId(getActivity(), "id", "lv_alert_faq"));
    }

    private void initControlView() {
        //游戏title设置
        if (ElvaServiceController.getInstance().getManufacturerInfo().getGameName() != null) {
            mainTitle.setText(ElvaServiceController.getInstance().getManufacturerInfo().getGameName());
        } else {
            mainTitle.setText(ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
        }

        //通过Intent调用语音识别功能
        if (getActivity() != null && ABMobileUtil.isSpeechRecognitionActivityPresented(getActivity())) {
            canVoice = true;
            wordVoiceImgButton.setVisibility(View.VISIBLE);
        } else {
            wordVoiceImgButton.setVisibility(View.GONE);
        }
        wordVoiceImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ABMobileUtil.startVoiceRecognitionActivity(getActivity(), VOICE_RECOGNITION_REQUEST_CODE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        uploadImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a picker for any image type; the result returns to onActivityResult under
                // OPEN_ALBUM.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, OPEN_ALBUM);
            }
        });

        iv_conversation_reward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Shows the reward popup and also asks the server for the reward balance.
                ABPopManager.getInstance().showReward(getActivity());
                CBReadBalanceRewardCommand command = new CBReadBalanceRewardCommand();
                NetController.getInstance().sendClientRequest(command);

            }
        });

        // Tapping the full-size image closes it and brings back the chat layout.
        fullImage.enable();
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Copies the tapped suggestion into the input, records its length in
                // inputEditLength, puts the caret at the end and empties the suggestions. The
                // setText call fires the text watcher, and alertFaqInfo then sees a length equal
                // to inputEditLength and keeps the list hidden.
                if (faqList != null && faqList.size() > 0) {
                    String itemContent = faqList.get(pos).getTitle();
                    inputEditLength = itemContent.length();
                    contentEditText.setText(itemContent);
                    contentEditText.setSelection(inputEditLength);
                    listView.setVisibility(View.GONE);
                    faqList.clear();
                }

            }
        });

        // Colours the input red and shows one toast when the text exceeds
        // ElvaData.getChatLength(), and turns it black again once it is below the limit. With a
        // limit of 10, typing an 11th character toasts once, further characters do not, and
        // deleting back to 9 characters restores black and re-arms the toast. At exactly 10
        // characters neither branch runs, so the colour stays as it was.
        contentEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            private boolean tooLong = false;

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (temp.toString().length() > ElvaData.getChatLength()) {
                        if (!tooLong) {
                            ABMobileUtil.showToastNoMoreThanChars(getActivity());
                            contentEditText.setTextColor(Color.RED);
                            this.tooLong = true;
                        }
                    }

                    if (this.temp.length() < ElvaData.getChatLength()) {
                        tooLong = false;
                        contentEditText.setTextColor(Color.BLACK);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                this.temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every edit re-checks the send button; FAQ suggestions are only looked up outside
                // the agent conversation.
                refreshSendButton();
                if (!s.equals("") && !isShowConversation) {
                    // 用户点中输入框要进行提示的
                    alertFaqInfo(temp.toString());
                }

            }
        });


        // The handler is built in initControlView on the main thread, so its callback runs there;
        // returning false leaves the message to the handler's own handling.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                conversationShowButton.setVisibility(View.VISIBLE);
                if (isFlick && ElvaServiceController.getInstance().getUnReadMsgAmount() > 0) {
                    iv_reddot_alert_op.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        refreshSendButton();
    }

    /**
     * Runs on the UI thread. Empty text, or text whose length equals inputEditLength, hides the
     * list. Otherwise it searches the local FAQ store, removes duplicates, keeps the top three
     * through CommonUtils and shows them, and hides the list when nothing matches.
     */
    private void alertFaqInfo(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (CommonUtils.isEmpty(msg) || msg.length() == inputEditLength) {
                            listView.setVisibility(View.GONE);
                        } else {
                            // The adapter reads this static input text, so it is set before
                            // refreshListData redraws the rows.
                            ABFaqAdapter.faqInputText = msg;//重新赋值时,要更新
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
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Uses the trimmed length, unlike the watcher, which counts raw text. With a limit of 500, "
     * " trims to 0 and disables the button, and 501 characters also disable it. Alpha 80 dims the
     * disabled button and 255 restores it; it only toggles when the enabled state actually
     * changes.
     */
    private void refreshSendButton() {
        int length = contentEditText.getText().toString().trim().length();
        if (length == 0 || length > ElvaData.getChatLength()) {
            if (sendButton.isEnabled()) {
                sendButton.setEnabled(false);
                sendButton.getBackground().setAlpha(80);
            }
        } else {
            if (!sendButton.isEnabled()) {
                sendButton.setEnabled(true);
                sendButton.getBackground().setAlpha(255);
            }
        }
    }

    /**
     * Only types 0 and 3 start loading; any other type leaves the screen empty until a later call.
     */
    private void initShowMainView() {
        switch (showType) {
            case 0:
                showChatView();
                break;
            case 3:
                showConversationView();
                break;
            default:
                break;
        }
    }

    public void showChatView() {
        // When bot data is local, the default action data is replayed first, and then RunTask(0)
        // loads the chat on a separate thread.
        if (AIBotManager.isLocalGetData) {
            AIBotManager.replyDefaultActionData();
        }
        RunTask conv = new RunTask(0);
        Thread convThread = new Thread(conv, "窗口一");
        convThread.start();
    }

    public void showConversationView() {
        // Makes the upload button visible, stores the unread count and loads the conversation with
        // RunTask(3) on a separate thread.
        setShowUploadImgButton();
        ABSharePreferenceUtil.saveInt("unreadCount", cs_message_count);
        RunTask conv = new RunTask(3);
        Thread convThread = new Thread(conv, "窗口一");
        convThread.start();
    }

    private void sendMessage() {
        // A disabled button means empty or too-long input, so nothing is sent. Otherwise the agent
        // conversation takes priority, then local bot data, then a normal server message.
        if (!sendButton.isEnabled()) {
            return;
        }
        if (isShowConversation) {
            doSendConversationMsg(false, "");//gm Conversation
            return;
        }
        //本地获取数据
        if (AIBotManager.isLocalGetData) {
            doAIBotReply(false, "");
            return;
        }
        //正常发送
        doSendMsg(false, "");
    }

    /**
     * Text mode reads and clears the input and overwrites imgData with it; image mode sends
     * imgData as given, with the "1" image flag in both the map and the command. Nothing is sent
     * when the network check fails.
     */
    public void doSendConversationMsg(boolean imgFlag, String imgData) {
        if (!ABMqttUtil.checkDisConnect(getActivity())) {//检查网络状态
            return;
        }
        UserInfo info = ElvaServiceController.getInstance().getUserInfo();

        Map<String, String> contentMap = new HashMap<String, String>();
        String isImgMsg = "0";
        if (!imgFlag) {
            if (contentEditText == null) {
                return;
            }
            imgData = contentEditText.getText().toString();
            contentEditText.setText("");
            actionList.clear();
            replyList.clear();
        } else {
            isImgMsg = "1";
            contentMap.put("imgFlag", "1");
        }
        contentMap.put("msg", imgData);

        if (!imgFlag) {
            // Only text is added to the conversation list here; image messages are not added by
            // this method.
            showConversationInList(info.getUserName(), info.getUserPic(), contentMap, 0);
        }
        if (getActivity() != null) {
            ABMobileUtil.hideIMM(getActivity());
        }
        CBConversationCommand cmd = new CBConversationCommand(imgData, isImgMsg);
        NetController.getInstance().sendClientRequest(cmd);
    }

    /**
     * Answers from local bot data through AIBotManager, with no network check and no server
     * request.
     */
    private void doAIBotReply(boolean imgFlag, String imgData) {
        UserInfo info = ElvaServiceController.getInstance().getUserInfo();

        Map<String, String> contentMap = new HashMap<String, String>();
        String msgData = "";
        if (!imgFlag) {
            if (contentEditText == null) {
                return;
            }
            msgData = contentEditText.getText().toString();
            contentEditText.setText("");
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            actionList.clear();
            replyList.clear();
        } else {
            contentMap.put("imgFlag", "1");
            msgData = imgData;
        }
        contentMap.put("msg", msgData);

        if (!imgFlag) {
            showMsgInList(info.getUserName(), info.getUserPic(), contentMap, 0);
        }
        if (getActivity() != null) {
            ABMobileUtil.hideIMM(getActivity());
        }
        AIBotManager.replyActionData(msgData);
    }

    /**
     * Sends a tapped action as a player message after adding it to the bot list; the input is
     * cleared on the UI thread.
     */
    public void sendActionMsg(String msgAction) {
        if (!ABMqttUtil.checkDisConnect(getActivity())) {//检查网络状态
            return;
        }
        Map<String, String> contentMap = new HashMap<String, String>();
        contentMap.put("msg", msgAction);
        showMsgInList(ElvaServiceController.getInstance().getUserInfo().getUserName(), ElvaServiceController.getInstance().getUserInfo().getUserPic(), contentMap, 0);

        CBPlayerSendMsgCommand cmd = new CBPlayerSendMsgCommand(msgAction, "0", false);
        NetController.getInstance().sendClientRequest(cmd);
        clearEditText();
        actionList.clear();
        replyList.clear();
    }

    /**
     * runOnUiThread runs immediately when already on the UI thread and posts otherwise, so callers
     * on any thread can use this method.
     */
    private void clearEditText() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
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

    }

    /**
     * Shows the action text as the player's message and asks the local bot for a reply, without a
     * network check.
     */
    public void replyActionMsg(String msgData) {
        Map<String, String> contentMap = new HashMap<String, String>();
        contentMap.put("msg", msgData);
        showMsgInList(ElvaServiceController.getInstance().getUserInfo().getUserName(), ElvaServiceController.getInstance().getUserInfo().getUserPic(), contentMap, 0);
        AIBotManager.replyActionData(msgData);
        actionList.clear();
        replyList.clear();
    }

    //use for AIBOT,在回复完成的时候，要发送日志
    public void doAIBOTSendMsg(String msgData) {
        // Adds nothing to the list; unlike doSendMsg it passes true as the last command argument.
        if (!ABMqttUtil.checkDisConnect(getActivity())) {//检查网络状态
            return;
        }
        if (contentEditText == null) {
            return;
        }
        contentEditText.setText("");
        actionList.clear();
        replyList.clear();
        if (getActivity() != null) {
            ABMobileUtil.hideIMM(getActivity());
        }

        CBPlayerSendMsgCommand cmd = new CBPlayerSendMsgCommand(msgData, "0", true);
        NetController.getInstance().sendClientRequest(cmd);
    }

    /**
     * Same split as doSendConversationMsg: text is read from and cleared in the input and added to
     * the bot list, while image data arrives through imgData with the "1" flag and is not added
     * here.
     */
    public void doSendMsg(boolean imgFlag, String imgData) {
        if (!ABMqttUtil.checkDisConnect(getActivity())) {//检查网络状态
            return;
        }
        UserInfo info = ElvaServiceController.getInstance().getUserInfo();

        Map<String, String> contentMap = new HashMap<String, String>();

        String isImgMsg = "0";

        if (!imgFlag) {
            if (contentEditText == null) {
                return;
            }
            imgData = contentEditText.getText().toString();
            contentEditText.setText("");
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            actionList.clear();
            replyList.clear();
        } else {
            isImgMsg = "1";
            contentMap.put("imgFlag", "1");
        }
        contentMap.put("msg", imgData);

        if (!imgFlag) {
            showMsgInList(info.getUserName(), info.getUserPic(), contentMap, 0);
        }
        if (getActivity() != null) {
            ABMobileUtil.hideIMM(getActivity());
        }
        CBPlayerSendMsgCommand cmd = new CBPlayerSendMsgCommand(imgData, isImgMsg, false);
        NetController.getInstance().sendClientRequest(cmd);
    }

    /**
     * Only messages with the given id whose status is still 1 change: commentStatus 1 gives status
     * 2, 2 gives 3, and any other value gives 2. For example, a status-1 message updated with
     * commentStatus 2 ends at 3. msgId must be non-null, since equals is called on it.
     */
    public void setMsgCommentFlag(String msgId, int commentStatus, String feedback) {
        for (int i = 0; i < msgDataList.size(); i++) {
            ChatMsg item_msg = msgDataList.get(i);
            if (msgId.equals(item_msg.getMsgId()) && 1 == item_msg.getCommentStatus()) {
                if (1 == commentStatus) {
                    item_msg.setCommentStatus(2);
                } else if (2 == commentStatus) {
                    item_msg.setCommentStatus(3);
                } else {
                    item_msg.setCommentStatus(2);
                }
                if (feedback != null && !feedback.equals("")) {
                    item_msg.setFeedbackFlag(1);
                    item_msg.setFeedbackStr(feedback);
                }
            }

        }
        refresListView();
    }

    /**
     * Every conversation entry with status 1 moves to status 2. Feedback is stored only when
     * non-empty, and the store rate only alongside non-empty feedback. When goShowVip is pending
     * and no store review is needed, the screen returns to the bot chat with the contact button
     * and input bar.
     */
    public void setConversationEvaluation(String feedback, String storeRate) {
        isEvaluation = true;
        for (int i = 0; i < conversationDataList.size(); i++) {
            ChatMsg item_msg = conversationDataList.get(i);
            if (1 == item_msg.getCommentStatus()) {
                item_msg.setCommentStatus(2);
                if (feedback != null && !feedback.equals("")) {
                    item_msg.setFeedbackFlag(1);
                    item_msg.setFeedbackStr(feedback);
                    if (storeRate != null && !storeRate.equals("")) {
                        item_msg.setStoreRateStr(storeRate);
                    }
                }
            }

        }
        refresConversationListView();
        if (goShowVip && !ElvaServiceController.getInstance().isStoreReviewNeed()) {
            goShowVip = false;//显示goShowVip设为false
            refreshConversationFlag(1);
            refresListView();
            this.setBottomArena(true);
        }
    }

    public void refreshMsgListFromServr(final Map<String, String> contentMap, ArrayList<ChatMsg> tag) {
        if (tag != null && tag.size() > 0) {
            // Tags accumulate for the logout commands; the message itself is drawn as a "Bot"
            // reply with flag 1.
            tagList.addAll(tag);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //寻找ChatMsg的Direct,增加显示内容
                    showMsgInList("Bot", "", contentMap, 1);
                }
            });
        }
    }

    public void refreshMsgListFromClient(final Map<String, String> contentMap) {
        // The user's name and picture are read on the calling thread, and the list is updated on
        // the UI thread.
        final String userName = ElvaServiceController.getInstance().getUserInfo().getUserName();
        final String userPic = ElvaServiceController.getInstance().getUserInfo().getUserPic();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMsgInList(userName, userPic, contentMap, 0);
                }
            });
        }
    }

    /**
     * Callers in this class pass flag 0 for the player's own messages and 1 for replies.
     */
    public void showMsgInList(String curUserName, String curUserPic, Map<String, String> contentMap, int flag) {
        ChatMsg mchatMsg = CommonUtils.getBotChatNewMsg(curUserName, curUserPic, contentMap, flag);
        msgDataList.add(mchatMsg);
        refresListView();
    }

    /**
     * Skipped during the agent conversation so the bot list does not replace the conversation on
     * screen. Each call builds a new adapter over the whole list and scrolls to the last row.
     */
    private void refresListView() {
        if (isShowConversation) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        iv_conversation_reward.setVisibility(View.GONE);
                        msgListView.setAdapter(new ChatBotMsgListNewAdapter(getActivity(), msgDataList));
                        msgListView.setSelection(msgListView.getCount() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void refreshConversationListFromServr(final Map<String, String> contentMap) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //寻找ChatMsg的Direct,增加显示内容
                    String nickName = "";
                    // Agent messages without a "nickname" entry are shown with an empty name.
                    if (contentMap.containsKey("nickname")) {
                        nickName = contentMap.get("nickname");
                    }
                    showConversationInList(nickName, "", contentMap, 1);
                }
            });
        }
    }

    public void refreshConversationListFromClient(int flag, final Map<String, String> contentMap) {
        final String userName = ElvaServiceController.getInstance().getUserInfo().getUserName();
        final String userPic = ElvaServiceController.getInstance().getUserInfo().getUserPic();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConversationInList(userName, userPic, contentMap, 0);
                }
            });
        }
    }

    public void showConversationInList(String curUserName, String curUserPic, Map<String, String> contentMap, int flag) {
        ChatMsg mchatMsg = CommonUtils.getConversationChatNewMsg(curUserName, curUserPic, contentMap, flag);
        conversationDataList.add(mchatMsg);
        refresConversationListView();
    }

    /**
     * Only draws during the agent conversation. The reward check runs when either MQTT client
     * reports a reward, and an empty list leaves the current adapter in place.
     */
    private void refresConversationListView() {
        if (!isShowConversation) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //广而台功能
                        if (ABKCPMqtt.getIsReward() || NetMQTT.getIsReward()) {
                            setNeedElvaOpenValue();
                        }
                        if (null != conversationDataList && conversationDataList.size() > 0) {
                            msgListView.setAdapter(new ChatBotMsgListNewAdapter(getActivity(), conversationDataList));
                            msgListView.setSelection(msgListView.getCount() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Needs at least two messages. With conversationDataListSize 5, a list of 5 hides the icon,
     * and a list of 7 scans indices 5 and 6. With size 0, no evaluation has been submitted and the
     * whole list is scanned. The icon is shown when the scan leaves isShowRewardIcon true.
     */
    private void setNeedElvaOpenValue() {
        int conversationDataListLength = conversationDataList.size();
        if (conversationDataListLength > 1) {
            // 1.判断是否提交后队列变化了，如果变化了，就不显示
            if (conversationDataListLength == conversationDataListSize) {
                isSuccessEvaluateSubmit = true;
            } else {
                isSuccessEvaluateSubmit = false;
            }

            if (isSuccessEvaluateSubmit) {//提交评论后不显示
                iv_conversation_reward.setVisibility(View.GONE);
            } else {
                //判断是否需要充值的条目
                if (conversationDataListSize > 0) {
                    for (int j = conversationDataListSize; j < conversationDataListLength; j++) {
                        setShowRewardStatus(j);
                    }
                } else {
                    for (int j = 0; j < conversationDataListLength; j++) {
                        setShowRewardStatus(j);
                    }
                }

                if (isShowRewardIcon) {
                    iv_conversation_reward.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only agent messages (direct 1) after the first, which is the welcome text, count: a "System"
     * name in any case sets the flag false and any other name sets it true. The return exits only
     * this method, so the caller's loop keeps scanning and the last such message decides.
     */
    private void setShowRewardStatus(int position) {
        ChatMsg conversationDataListItemMsg = conversationDataList.get(position);
        if (conversationDataListItemMsg != null) {
            //GM发送的内容
            if (1 == conversationDataListItemMsg.getDirect()) {
                //不显示第一条欢迎语
                if (position == 0) {
                    return;
                }
                String gmName = conversationDataListItemMsg.getGmName();
                if (gmName == null) {
                    gmName = "";
                }
                //排除系统提醒
                if (gmName.equalsIgnoreCase("System")) {
                    isShowRewardIcon = false;
                } else {
                    isShowRewardIcon = true;
                    return;
                }
            }
        }
    }

    /**
     * Appends a placeholder entry (direct 10, status 1) that setConversationEvaluation later turns
     * into status 2, and marks goShowVip so that call can return to the bot chat.
     */
    public void refreshConversationEvaluation() {
        ElvaServiceController.getInstance().setEvaluationFlag(true);
        goShowVip = true;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatMsg mchatMsg = new ChatMsg();
                    mchatMsg.setDirect(10);
                    mchatMsg.setCommentStatus(1);
                    conversationDataList.add(mchatMsg);
                    refresConversationListView();
                }
            });
        }
    }

    /**
     * Splits on a literal "|", escaped for the regex. "a|b|c" gives three entries, while a null or
     * empty string leaves the earlier list unchanged.
     */
    public void setActionReplyList(String actionStrs, String replyStrs) {
        if (actionStrs != null && !actionStrs.equals("")) {
            String[] tempStrs = actionStrs.split("\\|");
            actionList.clear();
            for (int i = 0; i < tempStrs.length; i++) {
                actionList.add(tempStrs[i]);
            }
        }
        if (replyStrs != null && !replyStrs.equals("")) {
            String[] tempStrs = replyStrs.split("\\|");
            replyList.clear();
            for (int i = 0; i < tempStrs.length; i++) {
                replyList.add(tempStrs[i]);
            }
        }
    }

    /**
     * Type 0: no conversation and no button. Type 1: button shown, but a pending evaluation forces
     * unread to at least 1 and re-enters as type 3. Type 3: button shown and flashing allowed. Any
     * other type: in conversation, with unread reset to 0. In the 1→3 case the recursive call
     * overwrites showTypeLast with 3.
     */
    public void refreshConversationFlag(final int type) {
        if (getActivity() != null) {
            ResUtils.setResourcesByLocale(getActivity(), ABMobileUtil.getDefaultForLocalLanguage(ElvaData.getInstance().getUserLanguage()));
        }
        showTypeLast = type;
        if (type == 0) {
            isShowConversation = false;
            isShowConversationBtn = false;
        } else if (type == 1) {
            if (ElvaServiceController.getInstance().isEvaluationFlag()) {
                if (ElvaServiceController.getInstance().getUnReadMsgAmount() == 0) {
                    ElvaServiceController.getInstance().setUnReadMsgAmount(1);
                }
                refreshConversationFlag(3);
                return;
            }
            isShowConversation = false;
            isShowConversationBtn = true;
        } else if (type == 3) {
            isShowConversation = false;
            isShowConversationBtn = true;
            isFlick = true;
        } else {
            isShowConversation = true;
            isShowConversationBtn = false;
            ElvaServiceController.getInstance().setUnReadMsgAmount(0);
        }
        startRefreshConversationFlag(type);
    }

    /**
     * The red dot shows only for type 3 with the button already visible. The button needs
     * isShowConversationBtn, a hidden FAQ button and evaluation info from either MQTT client;
     * after an evaluation, CommonUtils.isShowConversation decides.
     */
    private void startRefreshConversationFlag(final int type) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (type == 3 && conversationShowButton.getVisibility() == View.VISIBLE) {
                            iv_reddot_alert_op.setVisibility(View.VISIBLE);
                        } else {
                            iv_reddot_alert_op.setVisibility(View.GONE);
                        }
                        if (isShowConversationBtn && faqlistShowButton.getVisibility() != View.VISIBLE && (ABKCPMqtt.isReceiveEvaluationInfo || NetMQTT.isReceiveEvaluationInfo)) {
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
    }

    /**
     * Visibility is set later by mHandler. The red dot here needs the button to be visible already
     * and not animating.
     */
    private void setShowConversation() {
        mHandler.sendEmptyMessageDelayed(0, 1);
        // The label is set right away, while visibility waits for the handler message.
        conversationShowButton.setText(ResUtils.getId(getContext(), "string", "goto_Elva"));
        if (isFlick && ElvaServiceController.getInstance().getUnReadMsgAmount() > 0) {
            if (conversationShowButton.getAnimation() == null && conversationShowButton.getVisibility() == View.VISIBLE) {
                iv_reddot_alert_op.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the red dot together with the button so the dot never shows alone.
     */
    private void setHideConversation() {
        conversationShowButton.setVisibility(View.GONE);
        iv_reddot_alert_op.setVisibility(View.GONE);
    }


    /**
     * Despite its name, isShow true can show the button through mHandler. It stays hidden while in
     * conversation (showTypeLast 2), without evaluation info, or when an earlier evaluation and
     * CommonUtils.isShowConversation rule it out.
     */
    public void hideConversationShowButton(final boolean isShow) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isShow && showTypeLast != 2 && (ABKCPMqtt.isReceiveEvaluationInfo || NetMQTT.isReceiveEvaluationInfo)) {//EvaluationFlag
                            if (isEvaluation) {
                                if (CommonUtils.isShowConversation()) {
                                    mHandler.sendEmptyMessageDelayed(0, 1);
                                } else {
                                    setHideConversation();
                                }
                            } else {
                                mHandler.sendEmptyMessageDelayed(0, 1);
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
    }

    public void runRefreshConversationView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshConversationView();
                        // Records the newest conversation message's date stamp as the agent chat
                        // time; an empty list leaves it unchanged.
                        if (conversationDataList.size() > 0)
                            ElvaData.getInstance().setGMChatTimeStamp(conversationDataList.get(conversationDataList.size() - 1).getDateStamp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Stops the flashing on the tapped view; the time stamp is only recorded when a view is
     * passed.
     */
    public void onConversationShowClick(View view) {
        refreshConversationView();
        CommonUtils.stopFlick(view);
        if (view != null) {
            if (conversationDataList.size() > 0)
                ElvaData.getInstance().setGMChatTimeStamp(conversationDataList.get(conversationDataList.size() - 1).getDateStamp());
        }
    }

    private void refreshConversationView() {
        ABSharePreferenceUtil.saveInt("unreadCount", cs_message_count);
        // Notes whether bot replies were local so showConversation can pick the right
        // conversationType.
        if (AIBotManager.isLocalGetData) {
            isAIBotLogin = true;
        } else {
            isAIBotLogin = false;
        }
        showType = 3;
        setShowUploadImgButton();
        // Must come before the list refresh: refresConversationListView returns early unless
        // refreshConversationFlag(2) has set isShowConversation.
        refreshConversationFlag(2);
        refresConversationListView();
        conversationType = true;
        isFlick = false;
    }

    /**
     * In the conversation with conversationType true, returns to the bot chat and restores its
     * list and input bar. From a conversation opened otherwise, it sends logout type 2 and
     * finishes. From the bot chat, it sends logout type 1 with the comment type, including the
     * full message list only when replies were local. isLogoutSent is set before finishing so
     * onDestroy does not send a second logout.
     */
    public void exitActivity() {
        if (getActivity() == null) {
            return;
        }
        if (isShowConversation) {
            isShowReqForm = false;
            goShowVip = false;
            if (conversationType) {
                //返回聊天页面
                refreshConversationFlag(1);
                refresListView();
                this.setBottomArena(true);
                showType = 0;
            } else {
                //log out
                CBLogoutCommand cmd = new CBLogoutCommand(2, "", null, CommonUtils.list2JsonArrayTags(tagList));
                NetController.getInstance().sendClientRequest(cmd);
                isLogoutSent = true;
                //退出界面，更新activity状态
                ChatServiceActivity.setChatFragment(null);
                getActivity().finish();
            }
            return;
        }
        goShowVip = false;
        String typeValue = ABLogoutCommentTypeUtil.getLogoutCommentType(msgDataList);
        CBLogoutCommand cmd = null;
        if (AIBotManager.isLocalGetData) {
            cmd = new CBLogoutCommand(1, typeValue, CommonUtils.list2JsonArray(msgDataList), CommonUtils.list2JsonArrayTags(tagList));
        } else {
            cmd = new CBLogoutCommand(1, typeValue, null, CommonUtils.list2JsonArrayTags(tagList));
        }
        NetController.getInstance().sendClientRequest(cmd);
        isLogoutSent = true;
        //退出界面，更新activity状态
        ChatServiceActivity.setChatFragment(null);
        getActivity().finish();
    }

    public void setBottomArena(final boolean isVisible) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The upload button shows only in the agent conversation, and the voice button
                    // only when recognition exists; hiding also closes the soft keyboard.
                    if (isVisible) {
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
                        if (canVoice && wordVoiceImgButton.getVisibility() != View.VISIBLE) {
                            wordVoiceImgButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ABMobileUtil.hideIMM(getActivity());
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
    }

    public void showConversation() {
        // Blocked while the request form flag is set. conversationType becomes true only when
        // refreshConversationView last saw local bot data, and that note is consumed here.
        if (isShowReqForm) {
            return;
        }
        if (conversationDataList.size() > 0)
            ElvaData.getInstance().setGMChatTimeStamp(conversationDataList.get(conversationDataList.size() - 1).getDateStamp());
        refreshConversationFlag(2);
        refresConversationListView();
        if (isAIBotLogin) {
            this.conversationType = true;
            isAIBotLogin = false;
        } else {
            this.conversationType = false;
        }
        isFlick = false;
    }

    //表情评论提交接口
    public void sendEvaluation(int evaluation_number, JSONArray feelings, String feedback) {
        if (!ABMqttUtil.checkDisConnect(getActivity())) {//检查网络状态
            return;
        }
        // Nothing is sent and no state changes when the network check fails.
        CBEvaluationCommand cmd = new CBEvaluationCommand(evaluation_number, feelings, feedback);
        NetController.getInstance().sendClientRequest(cmd);

        // Snapshot used by setNeedElvaOpenValue: until new messages arrive, the reward icon stays
        // hidden.
        conversationDataListSize = conversationDataList.size();

        iv_conversation_reward.setVisibility(View.GONE);

        ElvaServiceController.getInstance().setEvaluationFlag(false);
    }

    /**
     * Uploaded image data is sent with imgFlag true into the current mode. Unlike sendMessage it
     * skips the send-button check and the local-bot path.
     */
    public void getUploadResult(final String result) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isShowConversation) {
                            doSendConversationMsg(true, result);//gm Conversation
                        } else {
                            doSendMsg(true, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * isShow true shows the FAQ button, and a visible FAQ button keeps the contact button hidden
     * in startRefreshConversationFlag.
     */
    public void hideFaqlistButton(final boolean isShow) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isShow) {
                            faqlistShowButton.setVisibility(View.VISIBLE);
                        } else {
                            faqlistShowButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public int getShowType() {
        return this.showType;
    }

    public boolean getisShowConversation() {
        return isShowConversation;
    }

    private void setShowUploadImgButton() {
        // The parent layout is always set, while the button itself is only touched when its
        // visibility differs.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() != null) {
            // Re-applies the user's language after a configuration change, which may reset the
            // resources' locale.
            ResUtils.setResourcesByLocale(getActivity(), ABMobileUtil.getDefaultForLocalLanguage(ElvaData.getInstance().getUserLanguage()));
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back press is always consumed, and exitActivity decides whether to leave the
        // conversation or finish.
        exitActivity();
        return true;
    }

    /**
     * Cancelled picks and cancelled recognition are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case OPEN_ALBUM:
                // The picked image's Intent is passed on to the permission helper with the storage
                // request code.
                ABMobileUtil.onActivityResultCheckSelfPermission(getActivity(), data, WRITE_EXTERNAL_STORAGE);
                break;

            case VOICE_RECOGNITION_REQUEST_CODE:
                //取得语音的字符
                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // The first recognition result is appended to the existing input and the caret
                // moved to the end: "hi " plus "there" gives "hi there".
                if (matches != null && matches.size() > 0) {

                    StringBuffer sb = new StringBuffer(contentEditText.getText().toString());

                    sb.append(matches.get(0));

                    contentEditText.setText(sb.toString());

                    contentEditText.setSelection(sb.length());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment again, since exitActivity may have cleared it.
        ChatServiceActivity.setChatFragment(this);
        // The contact button is asked to show only on the bot view, when the button flag or
        // CommonUtils allows it, and once evaluation info has arrived; that case also resets
        // showContactUs to 0.
        if (FragmentAdapter.isBotView) {
            if (isShowConversationBtn || CommonUtils.isShowConversation()) {
                if (ABKCPMqtt.isReceiveEvaluationInfo || NetMQTT.isReceiveEvaluationInfo) {
                    FragmentAdapter.showContactUs = 0;
                    hideConversationShowButton(true);
                } else {
                    hideConversationShowButton(false);
                }
            } else {
                hideConversationShowButton(false);
            }
        } else {
            hideConversationShowButton(false);
        }
        //监听网络状态变化
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        // The receiver is registered on the application context at every resume, and onPause
        // unregisters it from the same context, so the two calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (getActivity() != null) {
            getActivity().getApplicationContext().registerReceiver(netWorkStateReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().getApplicationContext().unregisterReceiver(netWorkStateReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the static logout comment-type markers to "0".
        ABLogoutCommentTypeUtil.logoutCommentType_star = "0";
        ABLogoutCommentTypeUtil.logoutCommentType_url_click = "0";
        ABLogoutCommentTypeUtil.logoutCommentType_url_submit = "0";
    }

    /**
     * Clears the static flags so the next screen does not inherit evaluation or bot state, then
     * sends a logout of type 2 unless exitActivity has sent one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ABKCPMqtt.isReceiveEvaluationInfo = false;
        NetMQTT.isReceiveEvaluationInfo = false;
        ABMqttUtil.setUseLocalWelcomeText(false);
        AIBotManager.isInitLocalData = false;
        // The conversation list is emptied here; the bot message list is not.
        conversationDataList.clear();
        ABLogoutCommentTypeUtil.logoutCommentType_star = "0";
        ABLogoutCommentTypeUtil.logoutCommentType_url_click = "0";
        ABLogoutCommentTypeUtil.logoutCommentType_url_submit = "0";
        if (!isLogoutSent) {
            CBLogoutCommand cmd = new CBLogoutCommand(2, "", null, CommonUtils.list2JsonArrayTags(tagList));
            NetController.getInstance().sendClientRequest(cmd);
        }
        // Tags are cleared only after the logout command has been built from them.
        tagList.clear();
    }

}
