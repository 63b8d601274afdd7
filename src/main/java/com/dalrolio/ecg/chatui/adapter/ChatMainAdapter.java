/*
 * Backs the main chat ViewPager: the page count is fixed to the tab count at construction, and
 * getItem builds each page lazily into an array by its ChatTab and keeps it there. setPrimaryItem
 * forwards to onPageSelected, which tells the game through UnityManager which tab is showing,
 * deduplicated by the last selected position. The state helpers reach pages through getItem, so
 * calling them may create a page that is not yet shown.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatSubTabFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

/**
 * The pages of the main chat screen, one per tab of ChatTabManager: country and alliance (each
 * with its dragon-mate sub channel) and the custom conversation list. Each page is made once and
 * kept, so the screen can ask it for its state.
 */
public class ChatMainAdapter extends FragmentPagerAdapter {
    private final ChatTabManager mTabManager;
    /**
     * Sized once from getTabCount; tabs added to the manager later are not seen, and getCount
     * reads this length.
     */
    private final BaseFragment[] mFragments;
    /**
     * Starts at -1 so the first selection always notifies, including page 0.
     */
    private int mSelected = -1;

    public ChatMainAdapter(FragmentManager fm, ChatTabManager tabManager) {
        super(fm);
        mTabManager = tabManager;
        mFragments = new BaseFragment[tabManager.getTabCount()];
    }

    @Override
    public BaseFragment getItem(int position) {
        // The cache also serves the state helpers below, which call getItem outside the pager.
        if (mFragments[position] == null) {
            ChatTab tab = mTabManager.getChatTab(position);
            // Any tab other than country and alliance, including a null tab, gets the custom
            // conversation list.
            if (tab == ChatTab.COUNTRY) {
                mFragments[position] = ChatSubTabFragment.newInstance(ConversationType.COUNTRY.value());
            } else if (tab == ChatTab.ALLIANCE) {
                mFragments[position] = ChatSubTabFragment.newInstance(ConversationType.ALLIANCE.value());
            } else {
                mFragments[position] = CustomFragment.newInstance();
            }
        }
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    /** The page the screen opens on is selected too (the pager reports no change to page 0). */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem runs on many layout passes; onPageSelected drops the repeats.
        onPageSelected(position);
    }

    /**
     * Tells the game which tab (ChatTab value) is now on screen, once per change.
     */
    public void onPageSelected(int position) {
        ChatTab tab = mTabManager.getChatTab(position);
        // Reporting pages 0, 0, 1 notifies for 0, then 1. A position with no tab is ignored and
        // does not update mSelected.
        if (tab != null && position != mSelected) {
            mSelected = position;
            UnityManager.getInstance().getAPI().notifyCurrentChatTab(tab.value());
        }
    }

    public boolean isSoftKeyBoardShow(int position) {
        // Creates the page if it does not exist yet, which then reports its own default.
        return getItem(position).isSoftKeyBoardShow();
    }

    public void recordState(int position) {
        getItem(position).recordState();
    }

    public void clearState(int position) {
        getItem(position).clearState();
    }
}
