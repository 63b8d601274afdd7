/*
 * Connects the chat SDK's channel manager, per-channel controllers and message wrapper to the chat
 * UI through three RxJava PublishSubjects. Channel list updates push an empty string on the
 * conversation subject. Sent, received or deleted messages and channel receipts push a channel or
 * conversation id, or an empty string, on the chat subject, so subscribers must re-query rather
 * than read data from the event. init and destroy add and remove this object on the channel
 * manager, and enterConversation and quitConversation do the same on one conversation's
 * controller. queryMoreMessage pages older history from the message database into the controller's
 * list, then notifies both the controller and the chat subject.
 */
package com.cyvalia.data.api.impl;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelControllerListener;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKChannelManagerListener;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;
import com.cyvalia.data.model.impl.conversation.ConversationList;
import com.cyvalia.listener.MessageListener;
import com.cyvalia.listener.MessageWrapper;
import com.cyvalia.utils.ChannelHelper;
import com.cyvalia.utils.CheckHelper;
import com.cyvalia.utils.ConversationHelper;
import com.cyvalia.utils.WrapUtils;
import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as channel-manager, channel-controller and message listener at once, so one instance
 * receives every kind of SDK callback and funnels it into its subjects.
 */
public class ConversationApiImpl implements ConversationApi , ECKChannelManagerListener, ECKChannelControllerListener, MessageListener {

    private static final String TAG = ConversationApiImpl.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Emits a bare empty-string signal whenever the channel list changes; it carries no
     * conversation data.
     */
    private Subject<Object> mConversationSubject;
    /**
     * Emits the id of the conversation that changed, or an empty string after a deletion when no
     * single conversation is known.
     */
    private Subject<String> mChatSubject;
    /**
     * Carries message objects for scrolling; only notifyScrollText writes to it.
     */
    private Subject<Object> mScrollSubject;

    /**
     * Subjects are created before any listener is registered, so an SDK callback arriving during
     * construction never finds a null subject. The anonymous channel-manager listener added here
     * is a separate object from this instance, so destroy, which removes only this, leaves it
     * registered.
     */
    public ConversationApiImpl() {
        mConversationSubject = PublishSubject.create();
        mChatSubject = PublishSubject.create();
        mScrollSubject = PublishSubject.create();
        ECKChannelManager.getInstance().addListener(new ECKChannelManagerListener() {
            @Override
            public void onChannelListDidUpdate() {
                mConversationSubject.onNext("");
            }
        });
        // Registers for send, receive and delete callbacks from the message wrapper; nothing in
        // this class unregisters it.
        MessageWrapper.getInstance().registerMessageListener(this);
    }

    /**
     * After init, each channel-list update reaches onChannelListDidUpdate here as well as the
     * anonymous listener from the constructor.
     */
    @Override
    public void init() {
        ECKChannelManager.getInstance().addListener(this);
    }

    /**
     * Undoes only init's registration; controller listeners added by enterConversation are removed
     * through quitConversation.
     */
    @Override
    public void destroy() {
        ECKChannelManager.getInstance().removeListener(this);
    }

    @Override
    public Subject getConversationSubject() {
        return mConversationSubject;
    }

    @Override
    public Subject getChatSubject() {
        return mChatSubject;
    }

    @Override
    public Subject getScrollSubject() {
        return mScrollSubject;
    }

    /**
     * The int type is mapped with ConversationType.fromInt before lookup; an unknown conversation
     * is ignored without error.
     */
    @Override
    public void enterConversation(String conversationId, int type) {
        ConversationType conversationType = ConversationType.fromInt(type);
        enterConversationImpl(conversationId, conversationType);
    }

    /**
     * Mirror of enterConversation: detaches this listener from the conversation's controller,
     * returning silently for an unknown conversation.
     */
    @Override
    public void quitConversation(String conversationId, int type) {
        ConversationType conversationType = ConversationType.fromInt(type);
        quitConversationImpl(conversationId, conversationType);
    }

    /**
     * True only when a current user exists, has user info, and that info holds a non-empty
     * allianceId; any missing link yields false.
     */
    @Override
    public boolean hasAllianceConversation() {
        ECKUserItem userItem = ECKUserManager.getInstance().getCurrentUserItem();
        return userItem != null && userItem.getUserInfo() != null && !TextUtils.isEmpty(userItem.getUserInfo().allianceId);
    }

    /**
     * Always false, so no battle conversation is offered.
     */
    @Override
    public boolean hasBattleConversation() {
        return false;
    }

    @Override
    public IConversationList queryConversationList() {
        List<IConversation> iConversations = ConversationHelper.queryAndSortConversationList();
        return new ConversationList(iConversations);
    }

    @Override
    public IConversationList queryBlockConversationList() {
        List<IConversation> iConversations = ConversationHelper.queryBlockConversationList();
        return new ConversationList(iConversations);
    }

    /**
     * Always returns an empty list; no mod conversations are queried.
     */
    @Override
    public IConversationList queryModConversationList() {
        List<IConversation> iConversations = new ArrayList<>();
        return new ConversationList(iConversations);
    }

    /**
     * Returns the same sorted list as queryConversationList.
     */
    @Override
    public IConversationList queryCustomConversationList() {
        List<IConversation> iConversations = ConversationHelper.queryAndSortConversationList();
        return new ConversationList(iConversations);
    }

    @Override
    public IConversation queryConversation(String id, int type) {
        ConversationType conversationType = ConversationType.fromInt(type);
        return ConversationHelper.queryConversation(id, conversationType);
    }

    @Override
    public boolean queryMoreMessage(String conversationId, int conversationType, int count) {
        return getMoreMessage(conversationId, conversationType, count);
    }

    @Override
    public void onChannelListDidUpdate() {
        mConversationSubject.onNext("");
    }

    /**
     * This and the three callbacks after it are empty, so controller history-load, load-more,
     * scroll and send events produce no emission here.
     */
    @Override
    public void loadHistoryMessageFinish(String channelId, ECKChannelType channelType, boolean hasMoreMessage) {
    }

    @Override
    public void onLoadMore(ECKChannelInfo msgItem) {
    }

    @Override
    public void onScrollText(ECKMessageInfo messageInfo) {
    }

    @Override
    public void onMessageSend(ECKChannelInfo channelItem, ECKMessageInfo messageObj) {
    }

    /**
     * Only messages accepted by CheckHelper.checkMessage produce an emission, and the raw
     * channelId is emitted rather than the wrapped id used by notifyConversation.
     */
    @Override
    public void sendMessageSuccess(ECKMessageInfo messageInfo) {
        if(CheckHelper.checkMessage(messageInfo)){
            mChatSubject.onNext(messageInfo.channelId);
        }
    }

    @Override
    public void receiveMessage(ECKMessageInfo messageInfo) {
        if(CheckHelper.checkMessage(messageInfo)){
            mChatSubject.onNext(messageInfo.channelId);
        }
    }

    /**
     * A deletion carries no channel, so the empty string tells subscribers to refresh without a
     * target.
     */
    @Override
    public void onMessageDelete() {
        mChatSubject.onNext("");
    }

    @Override
    public void onReceive(ECKChannelInfo channelItem) {
        notifyConversation(channelItem);
    }

    /**
     * Whatever getConversation returns is cast to ECKChannelController, so a conversation backed
     * by another type throws ClassCastException; a null controller is skipped.
     */
    private void enterConversationImpl(String conversationId , ConversationType type){
        IConversation iConversation = ConversationHelper.queryConversation(conversationId, type);
        if(iConversation == null){
            return;
        }
        ECKChannelController controller = (ECKChannelController) iConversation.getConversation();
        if(controller != null){
            controller.addListener(this);
        }
    }

    private void quitConversationImpl(String conversationId , ConversationType type){
        IConversation iConversation = ConversationHelper.queryConversation(conversationId, type);
        if(iConversation == null){
            return;
        }
        ECKChannelController controller = (ECKChannelController) iConversation.getConversation();
        if(controller != null){
            controller.removeListener(this);
        }
    }

    /**
     * Loads up to count older messages for a conversation and reports whether more may remain. The
     * oldest positive server time already loaded serves as the limit; loaded messages that pass
     * the filters and are older than it are counted, and the database is asked only for the
     * shortfall. Example: count 20 with loaded times 1200 and 1500 gives limit 1200; no loaded
     * message is older, so 20 messages are queried by time 1200, and a return of 15 rows gives
     * false.
     */
    private boolean getMoreMessage(String conversationId , int type , int count){
        // Computed before the lookup; if the conversation is missing this is the current time, and
        // the method returns false just below.
        long firstMessageTime = getConversationLimitHistoryMessageServerTime(conversationId, type);
        ConversationType conversationType = ConversationType.fromInt(type);
        IConversation iConversation = ConversationHelper.queryConversation(conversationId, conversationType);
        if(iConversation == null){
                return false;
        }
        ECKChannelController controller = (ECKChannelController) iConversation.getConversation();
        List<ECKMessageInfo> currMessageInfos = controller.channelInfo.getMessageList();
        // Starts at the limit and drops to the oldest counted message, so the database query
        // begins where counted history ends.
        long currMinTime = firstMessageTime;
        int countLocMessages = 0;
        boolean moreMessage = true;
        // Count already loaded messages older than the limit; only the rest is read from the database
        for(int i = 0 ; i < currMessageInfos.size(); i++){
            ECKMessageInfo currMessageInfo = currMessageInfos.get(i);
            if(currMessageInfo == null){
                continue;
            }
            // Non-normal country and alliance messages and messages from shielded senders are
            // skipped so they do not count toward count.
            if(controller.channelInfo.getChannelType() == ECKChannelType.COUNTRY&&!ECKGlobalConfig.getInstance().isCountryNormalMessage(currMessageInfo.gameType)){
                continue;
            }
            if(controller.channelInfo.getChannelType() == ECKChannelType.ALLIANCE&&!ECKGlobalConfig.getInstance().isAllianceNormalMessage(currMessageInfo.gameType)){
                continue;
            }
            if(ECKUserManager.getInstance().isShieldUser(currMessageInfo.sendUserId)){
                continue;
            }
            // Zero or negative server times are excluded, matching how
            // getConversationLimitHistoryMessageServerTime ignores them.
            if(currMessageInfo.serverTime < firstMessageTime && currMessageInfo.serverTime > 0 ){
                countLocMessages++;
                // Loaded messages already cover the request, so the method returns true without a
                // database read or any notification.
                if(countLocMessages >= count){
                    return true;
                }
                if(currMinTime > currMessageInfo.serverTime){
                    currMinTime = currMessageInfo.serverTime;
                }
            }
        }
        // Country and alliance channels also drop messages for which
        // ConversationHelper.isMateMessage is true; other types drop only duplicates already in
        // the controller.
        if(conversationType == ConversationType.COUNTRY || conversationType == ConversationType.ALLIANCE){
            List<ECKMessageInfo> moreMessageInfos = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(controller.channelInfo, currMinTime, count - countLocMessages);
            for(ECKMessageInfo moreMessageInfo : moreMessageInfos){
                if(!controller.messageListIsContainMessage(moreMessageInfo) && !ConversationHelper.isMateMessage(moreMessageInfo)){
                    currMessageInfos.add(moreMessageInfo);
                }
            }
            // The loaded list with new messages appended after it is handed to addMessageItemList
            // as a whole.
            controller.channelInfo.addMessageItemList(currMessageInfos);
            // More history is assumed when the database filled the request, measured before
            // duplicates were dropped: asking for 20 and receiving 20 gives true even if all 20
            // were already loaded.
            moreMessage = moreMessageInfos.size() >= count - countLocMessages;
            controller.channelInfo.hasMoreMessage = moreMessage;
        }else{
            List<ECKMessageInfo> moreMessageInfos = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(controller.channelInfo, currMinTime, count - countLocMessages);
            for(ECKMessageInfo moreMessageInfo : moreMessageInfos){
                if(!controller.messageListIsContainMessage(moreMessageInfo)){
                    currMessageInfos.add(moreMessageInfo);
                }
            }
            controller.channelInfo.addMessageItemList(currMessageInfos);
            moreMessage = moreMessageInfos.size() >= count - countLocMessages;
            controller.channelInfo.hasMoreMessage = moreMessage;
        }
        // The controller's listeners hear the finish first, then the chat subject receives the
        // wrapped conversation id.
        controller.notifyListenerLoadHistoryMessageFinish(controller.channelInfo.getChannelId(), controller.channelInfo.getChannelType(), moreMessage);
        notifyConversation(controller.channelInfo);
        return moreMessage;
    }

    /**
     * For SYSTEM only: true when either of the two fixed system conversation ids still has more
     * messages according to ChannelHelper; any other type returns false.
     */
    private boolean getMoreSysMessageImpl(String customId, ConversationType type){
        boolean hasMoreMessage = false;
        if(ConversationType.SYSTEM != type){
            return false;
        }
        if(ChannelHelper.hasMoreMessage("country_system_conversation_id", type) || ChannelHelper.hasMoreMessage("alliance_system_conversation_id", type)){
            hasMoreMessage = true;
        }
        return hasMoreMessage;
    }

    /**
     * Wraps the channel into a conversation id and emits it; a null channel or empty wrapped id
     * emits nothing.
     */
    private void notifyConversation(ECKChannelInfo channelItem){
        if(channelItem != null){
            String conversationId = WrapUtils.wrapConversationId(channelItem);
            if(!TextUtils.isEmpty(conversationId)){
                mChatSubject.onNext(conversationId);
            }
        }
    }

    /**
     * Emits exactly as notifyConversation does; messageInfo does not affect the emission.
     */
    private void notifyMessageSend(ECKChannelInfo channelItem, ECKMessageInfo messageInfo) {
        if(channelItem != null){
            String conversationId = WrapUtils.wrapConversationId(channelItem);
            if(!TextUtils.isEmpty(conversationId)){
                mChatSubject.onNext(conversationId);
            }
        }
    }

    private void notifyScrollText(ECKMessageInfo messageInfo){
        mScrollSubject.onNext(messageInfo);
    }

    /**
     * Returns the oldest positive server time among the conversation's loaded messages, or the
     * current time when the conversation is missing or no message has a positive time. Example:
     * loaded times 0, 1500 and 1200 give 1200; an empty list gives System.currentTimeMillis().
     */
    public long getConversationLimitHistoryMessageServerTime(String channelId , int conversationType){
        IConversation iConversation = queryConversation(channelId, conversationType);
        if(iConversation == null){
            return System.currentTimeMillis();
        }
        ECKChannelController controller = (ECKChannelController) iConversation.getConversation();
        long firstMessageTime = System.currentTimeMillis();
        List<ECKMessageInfo> messageInfos = controller.channelInfo.getMessageList();
        for(int i = 0 ; i < messageInfos.size() ; i++){
            ECKMessageInfo messageInfo = messageInfos.get(i);
            if(messageInfo == null){
                continue;
            }
            if(messageInfo.serverTime > 0 && firstMessageTime > messageInfo.serverTime){
                firstMessageTime = messageInfo.serverTime;
            }
        }

        return firstMessageTime;
    }
}
