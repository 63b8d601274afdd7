/*
 * Pager adapter that serves a fixed list of fragments and titles and adjusts the chat fragment's
 * buttons whenever the primary page changes. setPrimaryItem first registers the new primary
 * fragment with its host. When a page other than the chat page becomes primary, it records in
 * showContactUs whether the conversation button was in use and changes the buttons. When the chat
 * page becomes primary again, it reads that flag back. The two static fields are shared by every
 * instance.
 */
package com.miraro.chatbot.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Log;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    /**
     * True while a ChatMainFragment is the primary page, and false once any other page becomes
     * primary.
     */
    public static boolean isBotView = false;
    /**
     * Starts at 0 and is written only when a page other than the chat page becomes primary, taking
     * 0 or 1 from the check below.
     */
    public static int showContactUs = 0;
    private List<Fragment> mFragments;
    private List<String> mTitles;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page is cast to BackHandledFragment, so each fragment in mFragments must extend
        // it, or a ClassCastException is thrown here.
        BackHandledFragment fragment = (BackHandledFragment) object;
        if (fragment != null) {
            // mBackHandledInterface stays null until the fragment's onCreate runs, so a fragment
            // that has not been created yet is skipped.
            if (fragment.mBackHandledInterface != null) {
                fragment.mBackHandledInterface.setSelectedFragment(fragment);
                Log.o().out1(" ChatMainFragment setPrimaryItem position" + position);
            }
        }
        if (!(object instanceof ChatMainFragment)) {

            isBotView = false;
            if (ChatServiceActivity.getChatFragment() != null) {
                // remember whether the conversation button was in use when leaving the bot page
                if (ChatServiceActivity.getChatFragment().isShowConversationBtn || CommonUtils.isShowConversation()) {
                    showContactUs = 0;
                } else {
                    showContactUs = 1;
                }
                ChatServiceActivity.getChatFragment().hideConversationShowButton(false);
                ChatServiceActivity.getChatFragment().hideFaqlistButton(true);
            }
        } else {
            isBotView = true;
            if (ChatServiceActivity.getChatFragment() != null) {
                // Example: the button was in use on leaving, so showContactUs is 0 and the check
                // is run again now; with 1, both buttons get false.
                if (showContactUs == 0) {
                    if (ChatServiceActivity.getChatFragment().isShowConversationBtn || CommonUtils.isShowConversation()) {
                        ChatServiceActivity.getChatFragment().hideConversationShowButton(true);
                    } else {
                        ChatServiceActivity.getChatFragment().hideConversationShowButton(false);
                    }
                    ChatServiceActivity.getChatFragment().hideFaqlistButton(false);
                } else {
                    ChatServiceActivity.getChatFragment().hideConversationShowButton(false);
                    ChatServiceActivity.getChatFragment().hideFaqlistButton(false);
                }
            }
        }

        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions index mFragments and mTitles alike, so getPageTitle throws
        // IndexOutOfBoundsException if mTitles is shorter than mFragments.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
