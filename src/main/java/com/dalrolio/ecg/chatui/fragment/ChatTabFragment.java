/*
 * Hosts two child chat fragments in one container, one for the country conversation type and one
 * for the battle type, and keeps the index of the current one in mCurrentTab. The children are
 * built and added once on first creation. After recreation they are found again by tag, and the
 * index is read back from saved state. Visibility hints and the BaseFragment hooks for querying,
 * the expand view, recorded state and the soft keyboard go only to the current child. The tab
 * strip shows only when the conversation manager reports a battle conversation.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.widget.TabSubLayout;

public class ChatTabFragment extends BaseFragment {
    private static final String TAG = "ChatTabFragment";
    private static final String COUNTRY = "country";
    private static final String BATTLE = "battle";
    private static final String CURRENT_TAB = "current_tab";
    /**
     * Indexes into mFragments, which initFragment builds in this order: country first, battle
     * second.
     */
    private static final int TAB_COUNTRY = 0;
    private static final int TAB_BATTLE = 1;

    private TabSubLayout mTabSubView;
    /**
     * Stays TAB_COUNTRY (0) on a fresh start; in this code it is only set when restored from saved
     * state, and it is saved again in onSaveInstanceState.
     */
    private int mCurrentTab;
    /**
     * Null until onViewCreated runs initFragment, so every forwarding method checks it first;
     * entries can also be null when a tag lookup finds nothing after recreation.
     */
    private Fragment[] mFragments;
    @Override
    protected void onFragmentCreate(Bundle bundle) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_chat_tab, container, false);
        // Must be set here, before onViewCreated, because updateTabView dereferences it.
        mTabSubView = view.findViewById(R.id.ecg_chatui_tab_sub_layout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the children before updateTabView, so the array exists by the time the view is
        // shown.
        initFragment(savedInstanceState);
        updateTabView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved; the child fragment manager restores the children themselves,
        // and initFragment looks them up again by tag.
        outState.putInt(CURRENT_TAB, mCurrentTab);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The length check treats a restored index past the array (for example 2, with two
        // children) as having no current child rather than throwing.
        if (mFragments == null || mFragments.length <= mCurrentTab) {
            return;
        }
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void onQueryData() {
        if (mFragments == null || mFragments.length <= mCurrentTab) {
            return;
        }
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onQueryData();
        }
    }

    @Override
    public void hideExpandView() {
        super.hideExpandView();
        if (mFragments == null || mFragments.length <= mCurrentTab) {
            return;
        }
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).hideExpandView();
        }
    }

    @Override
    public void recordState() {
        super.recordState();
        if (mFragments == null || mFragments.length <= mCurrentTab) {
            return;
        }
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).recordState();
        }
    }

    @Override
    public void clearState() {
        super.clearState();
        if (mFragments == null || mFragments.length <= mCurrentTab) {
            return;
        }
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).clearState();
        }
    }

    @Override
    public boolean isSoftKeyBoardShow() {
        if (mFragments == null || mFragments.length <= mCurrentTab) {
            return false;
        }
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).isSoftKeyBoardShow();
        }
        return false;
    }
    
    /**
     * Accepts a tip only from the child that is current. The count always goes to the COUNTRY tab
     * of a ChatMainActivity host, whichever child sends it: with the battle child current and a
     * count of 3, the COUNTRY tip becomes 3.
     */
    public void setTabTip(ChatFragment fragment, int count) {
        if (fragment == null || fragment != mFragments[mCurrentTab]) {
            return;
        }
        if (getActivity() == null || !(getActivity() instanceof ChatMainActivity)) {
            return;
        }
        ((ChatMainActivity) getActivity()).setTabTip(ChatTab.COUNTRY, count);
    }
    
    private void updateTabView() {
        boolean hasBattle = ChatApiManager.getInstance().getConversation().hasBattleConversation();
        // GONE takes the strip out of the layout entirely when there is no battle conversation.
        mTabSubView.setVisibility(hasBattle ? View.VISIBLE : View.GONE);
        if (!hasBattle) {
            return;
        }
    }
    
    private boolean isSubEnter() {
        return false;
    }
    
    private void initFragment(Bundle savedInstanceState) {
        Log.d(TAG, "initFragment");
        Fragment countryFragment;
        Fragment battleFragment;
        // Children are added only when there is no saved state; after recreation the fragment
        // manager has already restored both, so adding again would put duplicates in the
        // container.
        if (savedInstanceState == null) {
            countryFragment = ChatFragment.newInstance(ConversationType.COUNTRY.value());
            battleFragment = ChatFragment.newInstance(ConversationType.BATTLE.value());
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.ecg_chatui_chat_tab_container, countryFragment, COUNTRY)
                    .add(R.id.ecg_chatui_chat_tab_container, battleFragment, BATTLE)
                    .commit();
        } else {
            mCurrentTab = savedInstanceState.getInt(CURRENT_TAB, TAB_COUNTRY);
            countryFragment = getChildFragmentManager().findFragmentByTag(COUNTRY);
            battleFragment = getChildFragmentManager().findFragmentByTag(BATTLE);
        }

        // Order must match TAB_COUNTRY and TAB_BATTLE.
        mFragments = new Fragment[]{countryFragment, battleFragment};
        switchFragment();
    }

    /**
     * Asks the host to enter its sub conversation, then refreshes the child selection and the
     * visibility of the tab strip.
     */
    private void enterBattle() {
        switchActivity();
        switchFragment();
        updateTabView();
    }

    private void switchFragment() {
        Log.d(TAG, "initFragment");
    }

    private void switchActivity() {
        Activity activity = getActivity();
        // Skips when the fragment is detached or the host is finishing, and does nothing for hosts
        // other than ChatMainActivity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof ChatMainActivity) {
            ((ChatMainActivity) activity).enterSubConversation();
        }
    }
    
    /**
     * Same as the two-argument form with a null conversation id.
     */
    public static ChatTabFragment newInstance(int type) {
        return newInstance(null, type);
    }
    
    public static ChatTabFragment newInstance(String conversationId, int type) {
        ChatTabFragment fragment = new ChatTabFragment();
        Bundle arguments = new Bundle();
        // Both values go into the arguments bundle under string keys, so they stay with the
        // fragment across recreation.
        arguments.putString("conversation_id", conversationId);
        arguments.putInt("conversation_type", type);
        fragment.setArguments(arguments);
        return fragment;
    }
}
