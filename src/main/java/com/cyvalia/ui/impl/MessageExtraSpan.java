/*
 * Turns a channel message's appExtra payload into styled, clickable text for special messages.
 * MessageExtra is parsed lazily from appExtra on first use and cached in a field that every getter
 * shares. getTitle colors the title text. getContent resolves the body and its placeholder words,
 * then layers color spans and click spans over the result. Each text piece can be literal text, a
 * language-package key or a game XML lookup, chosen by its content type. A tap on a click span
 * brings the game activity forward and passes the span's click parameter to Unity.
 */
package com.cyvalia.ui.impl;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.lanvetor.channel.ECKMessageInfo;
import com.cyvalia.data.model.impl.extra.ContentInfo;
import com.cyvalia.data.model.impl.extra.MessageExtra;
import com.cyvalia.data.model.impl.extra.ReplaceWord;
import com.cyvalia.data.model.impl.extra.SpecialWord;
import com.cyvalia.data.model.impl.extra.TitleInfo;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

public class MessageExtraSpan
{
    private static final String TAG = "MessageExtraSpan";
    private ECKMessageInfo message;
    /**
     * Filled by whichever getter runs first and reused after; if MessageExtra.create returns null
     * it stays null, so the next call parses again.
     */
    private MessageExtra messageExtra;

    public MessageExtraSpan(ECKMessageInfo message){
        this.message = message;
    }

    public MessageExtra getMessageExtra()
    {
        if(messageExtra == null){
            messageExtra = MessageExtra.create(message.appExtra);
        }

        return messageExtra;
    }

    public boolean isSpecialMessage() {
        if(messageExtra == null){
            messageExtra = MessageExtra.create(message.appExtra);
        }

        // A message counts as special only when its extra parses and carries ContentInfo; a
        // missing or unparsable appExtra gives false.
        return messageExtra != null && messageExtra.getContentInfo() != null;
    }

    /**
     * Function:绘制消息title
     * @return Spannable
     */
    public Spannable getTitle(){
        try{
            if(this.message == null || this.message.appExtra == null){
                return new SpannableString("");
            }

            if(messageExtra == null){
                messageExtra = MessageExtra.create(message.appExtra);
            }

            TitleInfo titleInfo = messageExtra.getTitleInfo();
            if(titleInfo == null){
                return new SpannableString("");
            }

            String content = getContent(titleInfo.getContent(), titleInfo.getContentType());
            if(TextUtils.isEmpty(content)){
                return new SpannableString("");
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(content);

            // The title gets one foreground span over its whole length and no background color.
            setSpan(builder, 0, content.length(), titleInfo.getTextColor(), null);

            return builder;
        }catch (Exception e){
            SDKLog.e(TAG, "getTitle err:", e);
            return new SpannableString("");
        }
    }

    /**
     * Function:绘制消息content
     * @return Spannable
     */
    public Spannable getContent(){
        try{
            if(this.message == null || this.message.appExtra == null){
                return new SpannableString("");
            }

            if(messageExtra == null){
                messageExtra = MessageExtra.create(message.appExtra);
            }

            ContentInfo contentInfo = messageExtra.getContentInfo();
            if(contentInfo == null){
                return new SpannableString("");
            }

            // The body text is the message's own content, read with the ContentInfo's content
            // type; ContentInfo itself supplies only styling, placeholders and click data.
            String content = getContent(message.messageContent, contentInfo.getContentType());
            if(TextUtils.isEmpty(content)){
                return new SpannableString("");
            }

            /**
             * 修改为真实消息内容，包含{4}这样的标签
             */
            List<ReplaceWord> replaceWords = contentInfo.getReplaceWords();
            if(replaceWords != null && !replaceWords.isEmpty()){
                // Placeholders are positional: the word at list index i replaces every "{i}" in
                // the body. Example: body "Dragon {0} hatched" with words[0] resolving to "Blaze"
                // becomes "Dragon Blaze hatched". Null entries are skipped but still use up their
                // index.
                for(int i=0;i < replaceWords.size();i++){
                    ReplaceWord replaceWord = replaceWords.get(i);
                    if(replaceWord == null)
                        continue;

                    String replaceContent = getContent(replaceWord.getContent(), replaceWord.getContentType());
                    // Stores the resolved text back on the word together with 1, the code that
                    // getContent treats as literal text; the styling loop below resolves each word
                    // again and must find this same string in the body.
                    replaceWord.setContent(replaceContent, 1);

                    content = content.replace("{"+i+"}", replaceContent);
                }
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(content);

            // Whole-body colors are set first, and the word-level spans below are added after them
            // over narrower ranges.
            setSpan(builder, 0, content.length(), contentInfo.getTextColor(), contentInfo.getBackgroundColor());

            if(replaceWords != null && !replaceWords.isEmpty()){
                for(ReplaceWord replaceWord : replaceWords){
                    if(replaceWord == null)
                        continue;

                    String replaceContent = getContent(replaceWord.getContent(), replaceWord.getContentType());

                    // Each word is located at its first occurrence in the final text. Example: in
                    // "a b a" the word "a" is found at index 0, so only the first "a" is styled
                    // and made clickable.
                    int index = content.indexOf(replaceContent);
                    if(index < 0)
                        continue;

                    int endIndex = index + replaceContent.length();
                    setSpan(builder, index, endIndex, replaceWord.getTextColor(), replaceWord.getBackgroundColor());

                    if(replaceWord.canClick()){
                        setClickSpan(builder, index, endIndex, replaceWord.getClickParam());
                    }
                }
            }

            // Special words are not substituted; they are substrings already present in the body
            // that get their own colors and optional click spans, again matched at first
            // occurrence only.
            List<SpecialWord> specialWords = contentInfo.getSpecialWords();
            if(specialWords != null && !specialWords.isEmpty()){
                for(SpecialWord specialWord : specialWords){
                    if(specialWord == null)
                        continue;

                    String specialContent = getContent(specialWord.getContent(), specialWord.getContentType());

                    int index = content.indexOf(specialContent);
                    if(index < 0)
                        continue;

                    int endIndex = index + specialContent.length();
                    setSpan(builder, index, endIndex, specialWord.getTextColor(), specialWord.getBackgroundColor());

                    if(specialWord.canClick()){
                        setClickSpan(builder, index, endIndex, specialWord.getClickParam());
                    }
                }
            }

            // A clickable ContentInfo covers the whole body with one click span, added on top of
            // any per-word click spans.
            if(contentInfo.canClick()){
                setClickSpan(builder, 0, content.length(), contentInfo.getClickParam());
            }

            return builder;
        }catch (Exception e){
            SDKLog.e(TAG, "getContent err:", e);
            return new SpannableString("");
        }

    }

    /**
     * Content Type: [1] 真实消息内容 [2] 语言包 [3] xml文件
     */
    private String getContent(String content, int type){
        /**
         * 消息内容为空
         */
        if(TextUtils.isEmpty(content)){
            // Null or empty input is returned as is; callers test it with TextUtils.isEmpty and
            // then return an empty Spannable.
            return content;
        }

        /** 真实消息内容*/
        if(type == 1){
            return content;
        }

        /** 语言包 */
        if(type == 2){
            // Type 2 treats the content as a language-package key and returns its localized
            // string.
            return LanguageManager.getLangKey(content);
        }

        /** xml文件  */
        if(type == 3){
            // Type 3 asks the game, through the Unity API, for dialog text from its XML by that
            // id.
            return UnityManager.getInstance().getAPI().getDialogFromGameXml(content);
        }

        // Any other type falls back to the text unchanged.
        return content;
    }

    /**
     * Empty colors add no span. Color.parseColor throws IllegalArgumentException on a bad string,
     * which the callers' outer try catches. The background span is EXCLUSIVE_INCLUSIVE, so text
     * inserted at its end would take the background, while the foreground span does not extend.
     */
    private void setSpan(SpannableStringBuilder builder, int start, int end, String textColor, String backgroundColor){
        if(!TextUtils.isEmpty(backgroundColor)){
            int color = Color.parseColor(backgroundColor);
            BackgroundColorSpan colorSpan = new BackgroundColorSpan(color);
            builder.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if(!TextUtils.isEmpty(textColor)){
            int color = Color.parseColor(textColor);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            builder.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void setClickSpan(SpannableStringBuilder builder, int start, int end, String clickParam){
        // An empty click parameter adds no click span, so the range stays plain text.
        if(TextUtils.isEmpty(clickParam))
            return;

        MessageClickableSpan clickableSpan = new MessageClickableSpan(clickParam);
        builder.setSpan(clickableSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * updateDrawState is overridden without calling super, so the default link color and underline
     * are not applied and the color spans set by setSpan stay visible.
     */
    class MessageClickableSpan extends ClickableSpan{
        private String content;
        public MessageClickableSpan(String content){
            this.content = content;
        }
        @Override
        public void updateDrawState(TextPaint paint)
        {
            paint.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget)
        {
            if(TextUtils.isEmpty(content))
                return;

            // Same hand-off as MessageClick: start an intent for the game activity's class, then
            // forward the parameter to Unity's specialMessageClick.
            Intent intent = new Intent(widget.getContext(), ChatSDKManager.getInstance().getGameContext().getActivity().getClass());
            widget.getContext().startActivity(intent);
            Log.d("HCL -", "HCL - 点击特殊消息传参："+content);
            UnityManager.getInstance().getAPI().specialMessageClick(content);
        }
    }
}
