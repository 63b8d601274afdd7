/*
 * Implements the chat UI's text and layout hooks: conversation titles and previews, message
 * bodies, dragon-mate cards, time labels and per-message click listeners. The two conversation
 * methods log any failure and return whatever the builder holds by then. Special messages are
 * shown through their special content. Dragon-mate cards are built from MessageExtraSpan and from
 * drawables looked up by resource name, with a left or right suffix chosen by message direction.
 * The message title, error tip and both attribute hooks return null.
 */
package com.cyvalia.ui.impl;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.cyvalia.data.model.impl.extra.ImageInfo;
import com.cyvalia.data.model.impl.message.BaseMessage;
import com.lanvetor.channel.ECKMessageInfo;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.api.UIApi;
import com.dalrolio.ecg.chatui.ui.manager.UIManager;
import com.dalrolio.ecg.chatui.view.MessageDragonMateItemView;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.DragonMateMessageItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UIApiImpl implements UIApi
{
    private static final String TAG = "UIApiImpl";

	@Override
	public Spannable getConversationTitle(IConversation conversation) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		try{
			// A thrown error leaves the builder empty, so a conversation without a recipient name
			// shows a blank title.
			if(conversation == null || conversation.getRecipient() == null){
				throw new IllegalArgumentException("Conversation or Recipient is null!");
			}

			if(TextUtils.isEmpty(conversation.getRecipient().getName())){
				throw new IllegalArgumentException("Recipient name is null!");
			}

			builder.append(conversation.getRecipient().getName());
		}catch (Exception e){
			SDKLog.d(TAG, "getConversationTitle", e);
		}       
        
        return builder;
	}

	@Override
	public Spannable getConversationContent(IConversation conversation) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		try{
            if(conversation == null || conversation.getLastMessage() == null){
                throw new IllegalArgumentException("Conversation or LastMessage is null!");
            }
           
            IMessage lastMessage = conversation.getLastMessage();
            
            // In non-single conversations the preview starts with a sender prefix: the sender's
            // name for received messages (left out when empty), or a localized label for one's own
            // messages.
            if(!conversation.isSingle()){
            	if(lastMessage.isReceive()){
            		IFriend sender = lastMessage.getSender();
            		if(sender != null && !TextUtils.isEmpty(sender.getName())){
            			builder.append(sender.getName()).append(" : ");
            		}
            	}else {
            		String myName = LanguageManager.getLangKey("105347");
            		builder.append(myName).append(" : ");            		
            	}            	
            }
            
            // The special-message check runs before the type checks, so a special message of any
            // type shows its special content.
            if(lastMessage.isSpecialMessage()){
            	builder.append(lastMessage.getSpecialContent().toString());
            }else if(IMessage.Type.DRAFT == lastMessage.getType()){
                builder.append(lastMessage.getContent());
            }else if(IMessage.Type.AUDIO == lastMessage.getType()){
                builder.append("[" + LanguageManager.getLangKey("132156") + "]");
            }
            else if(IMessage.Type.EMOJ == lastMessage.getType()){
			    builder.append(lastMessage.getContent());
            } else if(IMessage.Type.MEMBER_ATTRIBUTE == lastMessage.getType()) {
                builder.append(getAttributeContent(lastMessage, false));
            } else if (IMessage.Type.TIP == lastMessage.getType()){
                String content = lastMessage.getContent();
                // The builder is replaced for tips, which drops any sender prefix added above, so
                // a tip shows only its own text.
                builder = new SpannableStringBuilder();
                builder.append(content);
            }
            else {
            	// Every other type goes through getMessageContent, which may append a stored
            	// translation on a new line.
            	builder.append(getMessageContent(lastMessage));
            }
            
        }catch (Exception e){
			SDKLog.d(TAG, "getConversationContent", e);
        }
        
		return builder;
	}

	@Override
	public Spannable getMessageContent(IMessage message) {
		// A message with empty content returns empty even if it is special, because this check
		// comes first.
		if(message == null || TextUtils.isEmpty(message.getContent())){
			return new SpannableString("");
		}
		
		if(message.isSpecialMessage()){
			return message.getSpecialContent();
		}
		// A stored translation is shown under the original text.
		Object info = message.getMessage();
		if(info instanceof ECKMessageInfo && !TextUtils.isEmpty(((ECKMessageInfo) info).translatedMessage)){
			return new SpannableString(message.getContent() + "\n" + ((ECKMessageInfo) info).translatedMessage);
		}
		
		return new SpannableString(message.getContent());
	}
	
	@Override
	public void setDragonContent(MessageDragonMateItemView itemView, DragonMateMessageItem item) {
		// Each missing piece returns early and leaves the item view as it was.
		if(itemView == null || item == null || item.getMessage() == null)
			return;
				
		if(!(item.getMessage() instanceof BaseMessage))
			return ;
		
		BaseMessage dragonMateMessage = (BaseMessage) item.getMessage();
		
		MessageExtraSpan messageExtraSpan = dragonMateMessage.getMessageSpan();
		if(messageExtraSpan == null || messageExtraSpan.getMessageExtra() == null){
			return;
		}
		
		Spannable title = messageExtraSpan.getTitle();
		Spannable content = messageExtraSpan.getContent();
		// Title and body are set before the images, so a message without ImageInfo still shows its
		// text.
		itemView.setDragonMateContent(title, content);
		
		ImageInfo image = messageExtraSpan.getMessageExtra().getImageInfo();
		if(image == null)
			return ;
		
		int dragonIcon = 0;
		int dragonType = 0;
		int myMate = 0;
		int otherMate = 0;
		
		Context context = ChatSDKManager.getInstance().getContext();
		
		// Drawable names are the owner image name plus "_left" for received or "_right" for sent
		// messages. Example: owner "dragon_red" on a received message looks up "dragon_red_left";
		// an id of 0 means not found and selects the default icon.
		dragonIcon = UIManager.getDrawableId(context, image.getDragonOwner() + getDragonSuffix(dragonMateMessage.isReceive()));
		if(dragonIcon == 0){
			dragonIcon = UIManager.getDrawableId(context, "dragon_icon_n_default" + getDragonSuffix(dragonMateMessage.isReceive()));
		}
		
		// The mate slot uses the opposite side's suffix. Without a mate name it shows the mate
		// background image, falling back to a gray default; with one it falls back to the standard
		// default icon.
		if(TextUtils.isEmpty(image.getDragonMate())){
			myMate = UIManager.getDrawableId(context, image.getDragonMateBg() + getDragonSuffix(!dragonMateMessage.isReceive()));
			if(myMate == 0){
				myMate = UIManager.getDrawableId(context, "ecgnc_icon_other_dragon_gray_default" + getDragonSuffix(!dragonMateMessage.isReceive()));
			}
		}else {
			myMate = UIManager.getDrawableId(context, image.getDragonMate() + getDragonSuffix(!dragonMateMessage.isReceive()));
			if(myMate == 0){				
				myMate = UIManager.getDrawableId(context, "dragon_icon_n_default" + getDragonSuffix(!dragonMateMessage.isReceive()));
			}
		}
		
		// otherMate is looked up from the image's dragon type name and dragonType from its dragon
		// icon name. Both lookups use no side suffix and have no fallback, so a missing resource
		// passes 0 to setDragonImage.
		otherMate = UIManager.getDrawableId(context, image.getDragonType());		
		
		dragonType = UIManager.getDrawableId(context, image.getDragonIcon());		
		
		itemView.setDragonImage(dragonIcon, myMate, otherMate, dragonType);
	}
	
	private String getDragonSuffix(boolean isReceive){
		if(isReceive){
			return "_left";
		}else {
			return "_right";
		}
	}

	@Override
	public boolean isShowTimeTip(IMessage current, IMessage next) {
		// A missing neighbor always shows the tip. Otherwise current must be more than 300,000 ms
		// (five minutes) later than next. Example: 360,000 ms apart gives true; if next is the
		// later one the difference is negative and the result is false.
		if(current == null || next == null)
			return true;
		
		return (current.getTime() - next.getTime() > 5*60*1000);
	}

	@Override
	public String getTime(long time) {
		// Buckets the age of time into under a minute (a fixed localized label), under an hour
		// (whole minutes), under a day (whole hours) and under a week (whole days). Example:
		// 150,000 ms ago gives 150000 / 60000 = 2 minutes. A time equal to now fails every
		// currentTime > time test and is shown as a date.
		long currentTime = System.currentTimeMillis();
		
		if(time == 0)
			return "";
					
		if((currentTime > time && (currentTime - time) < 60*1000)){
			return LanguageManager.getLangKey("112136");
		}else if(currentTime > time && (currentTime - time) < 60 * 60 * 1000){
			// The long difference is cast to int before dividing; in these branches it stays below
			// one week, 604,800,000 ms, which fits in an int.
			int minute = (int)(currentTime - time)/(60*1000);
			return "" + minute + LanguageManager.getLangKey("112137");
		}else if(currentTime > time && (currentTime - time) < 24 * 60 * 60 * 1000){
			int hour = (int)(currentTime - time)/(60 *60*1000);
			return LanguageManager.getLangKey("3200099", "" + hour);
		}else if(currentTime > time && (currentTime - time) < 7 * 24 * 60 * 60 * 1000){
			int day = (int)(currentTime - time)/(24 *60*60*1000);
			return LanguageManager.getLangKey("3200097", "" + day);				
		}else {
			// Times in the future, or a week or more ago, are shown as a yyyy-MM-dd date in the
			// default locale.
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());				
			return sdf.format(date);
		}
	}

	@Override
	public View.OnClickListener getMessageClick(MessageItemView itemView, IMessage message) {
		// Each call returns a new listener bound to this row and message.
		return new MessageClick(itemView, message);
	}

	@Override
	public Spannable getMessageTitle(IMessage message) {
		return null;
	}

	@Override
	public Spannable getAttributeContent(IMessage message, boolean compare) {
		return null;
	}

	@Override
	public Spannable getAttributeTitle(IMessage message) {
		return null;
	}

	@Override
	public Spannable getErrorTip(IMessage message) {
		return null;
	}
}
