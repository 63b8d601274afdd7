/*
 * Works out the single comment-type code to report when a chat session is logged out, by combining
 * three static flag fields with scans over the session's ChatMsg list. getLogoutCommentType first
 * checks the star flag, then sends the list down the FAQ path if any message has commentStatus 1,
 * 2 or 3, and down the form path otherwise. Each path tests flags and message scans in a fixed
 * priority order and returns the first match. The flags are shared mutable statics assigned by
 * callers, so the result depends on what they last stored there.
 */
package com.miraro.chatbot.utils;

import com.miraro.chatbot.model.ChatMsg;

import java.util.ArrayList;

public class ABLogoutCommentTypeUtil {

    //关于commentType的值表示:
  //7 表示URL（1）  8 表示URL（2）
    //6 表示功能性FAQ  5 表示非功能性FAQ
    // 4 表示FORM 3 表示评分  2 表示踩  1 表示顶  0 表示没有聊天记录

    public static String logoutCommentType_star = "0";  //logout对应的评分,3评分时默认为3
    public static String logoutCommentType_url_click = "0";  //logout对应URL1的点击事件
    public static String logoutCommentType_url_submit = "0";  //logout对应URL2的点击事件


    public static String getLogoutCommentType(ArrayList<ChatMsg> chatMsgs){

        // The star flag is the starting value, so both early returns below report it unchanged.
        String usualType = logoutCommentType_star;
        // A star flag of "3" outranks everything else and is returned even when there are no
        // messages.
        if(logoutCommentType_star.equals("3")){
            return usualType;
        }

        //如果没有数据或者只有第一条问答，则直接返回评分类型
        if(chatMsgs == null || chatMsgs.size() <= 1){
            return usualType;
        }


        // Example: one message with commentStatus 3 takes the FAQ path, while a list whose
        // messages all have commentStatus 0 takes the form path.
        if(isHaveFaq(chatMsgs)){
            usualType = getFaqType(chatMsgs);
        }else{
            usualType = getFormType(chatMsgs);
        }

        return usualType;
    }




    private static boolean isHaveFaq(ArrayList<ChatMsg> list){

        int size = list.size();
        for(int i = 0; i < size; i++){

            ChatMsg chatMsg = list.get(i);
            if(1 == chatMsg.getCommentStatus()
                    || 2 == chatMsg.getCommentStatus()
                    || 3 == chatMsg.getCommentStatus()){
                return true;
            }
        }

        return false;
    }


    private static String getFaqType(ArrayList<ChatMsg> list){

        String usualType;

        // The order sets priority: with a commentStatus 3 message and url_submit set to "8", the
        // result is still "2". The URL flags only apply when no message has commentStatus 3.
        if(isHaveOpposition(list)){
            usualType="2";
        }else if(logoutCommentType_url_submit.equals("8")){
            usualType="8";
        }else if(logoutCommentType_url_click.equals("7")){
            usualType="7";
        }else if(isHaveSupport(list)){
            usualType="1";
        }else{
            usualType="5";
        }

        return usualType;
    }



    private static boolean isHaveOpposition(ArrayList<ChatMsg> list){

        int size = list.size();
        for(int i = 0; i < size; i++){
            ChatMsg chatMsg = list.get(i);
            if(3 == chatMsg.getCommentStatus()){
                return true;
            }
        }

        return false;
    }

    private static boolean isHaveSupport(ArrayList<ChatMsg> list){

        int size = list.size();
        for(int i = 0; i < size; i++){
            ChatMsg chatMsg = list.get(i);
            if(2 == chatMsg.getCommentStatus()){
                return true;
            }
        }

        return false;
    }




    private static String getFormType(ArrayList<ChatMsg> list){

        String usualType;

        // The URL flags outrank the message scans here too. Example: no flags set and one message
        // with actionFlag 1 but url2Flag 0 gives "6"; if a message also had url2Flag 1, the result
        // would be "4".
        if(logoutCommentType_url_submit.equals("8")){
            usualType="8";
        }else if(logoutCommentType_url_click.equals("7")){
            usualType="7";
        }else if(isHaveForm(list)){
            usualType="4";
        }else if(isHaveAction(list)){
            usualType="6";
        }else{
            usualType="0";
        }

        return usualType;
    }


    private static boolean isHaveForm(ArrayList<ChatMsg> list){

        int size = list.size();
        for(int i = 0; i < size; i++){
            ChatMsg chatMsg = list.get(i);
            if(1 == chatMsg.getUrl2Flag()){
                return true;
            }
        }

        return false;
    }

    private static boolean isHaveAction(ArrayList<ChatMsg> list){

        int size = list.size();
        for(int i = 0; i < size; i++){
            ChatMsg chatMsg = list.get(i);
            if(1 == chatMsg.getActionFlag()){
                return true;
            }
        }

        return false;
    }

}
