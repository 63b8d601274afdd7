/*
 * Hosts two child ChatFragments for one conversation type, a main one and a sub one, stacked in
 * one container and switched with hide and show. The type, the sub-mode flag and the current tab
 * come from the arguments or the saved state in onCreate. onViewCreated builds or finds the
 * children by tag and updates the tab bar, which appears only when the type has a sub conversation
 * and toggles between the children on click. Hints, data queries and the state hooks go to
 * whichever child mCurrentTab points at, and tab tips go up to ChatMainActivity.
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
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.AllianceItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.CountryItem;
import com.dalrolio.ecg.chatui.widget.TabSubLayout;

/**
 * ClassName: ChatSubTabFragment <br>
 */
public class ChatSubTabFragment extends BaseFragment
{
    private static final String TAG = "ChatSubTabFragment";

    /**
     * Indexes into mFragments: 0 is the main child and 1 the sub child.
     */
    private static final int TAB_MAIN = 0;
    private static final int TAB_SUB = 1;

    /**
     * Bundle keys shared by the arguments and the saved state, so initData reads both the same
     * way.
     */
    private static final String TYPE = "conversation_type";
    private static final String ENTER_SUB = "enter_sub";
    private static final String CURRENT_TAB = "current_tab";

    /**
     * Child fragment tags; after a restore, the child manager brings the fragments back and
     * initFragment finds them by these tags.
     */
    private static final String MAIN = "tab_main";
    private static final String SUB = "tab_sub";

    private TabSubLayout mTabSubView;

    private Fragment[] mFragments;

    /**
     * Holds -1 only until initData reads the real type in onCreate.
     */
    private int mConversationType = -1;
    private boolean mEnterSub = false;

    //当前tab：默认主tab
    private int mCurrentTab;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // super is called only so BaseFragment records that a view was created; the view it
        // returns is ignored in favour of this layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.ecg_chatui_fragment_chat_tab, container, false);
        mTabSubView = root.findViewById(R.id.ecg_chatui_tab_sub_layout);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initFragment(savedInstanceState);
        updateTabView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(TYPE, mConversationType);
        outState.putBoolean(ENTER_SUB, mEnterSub);
        // mCurrentTab is saved, but switchFragment recomputes it from mEnterSub after each
        // restore, so mEnterSub decides the tab.
        outState.putInt(CURRENT_TAB, mCurrentTab);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated has built mFragments, so the forward is skipped
        // until then; BaseFragment's own show/hide check has already run in super.
        if (mFragments == null || mFragments.length <= mCurrentTab) return;

        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null)
        {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected void onInitData()
    {

    }

    /**
     * Querying goes to the current child only; the other child runs its own query when it is
     * shown.
     */
    @Override
    protected void onQueryData()
    {
        if (mFragments == null || mFragments.length <= mCurrentTab) return;
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment)
        {
            ((BaseFragment)fragment).onQueryData();
        }
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState)
    {

    }

    @Override
    public void hideExpandView() {
    	super.hideExpandView();
    	
    	if (mFragments == null || mFragments.length <= mCurrentTab) return;
    	Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment)
        {
            ((BaseFragment)fragment).hideExpandView();
        }
    }
    
    @Override
    public void recordState()
    {
        super.recordState();
        if (mFragments == null || mFragments.length <= mCurrentTab) return;
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment)
        {
            ((BaseFragment)fragment).recordState();
        }
    }
    
    @Override
    public void clearState()
    {
        super.clearState();
        if (mFragments == null || mFragments.length <= mCurrentTab) return;
        Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment)
        {
            ((BaseFragment)fragment).clearState();
        }
    }

	/**
	 * Reports the current child's keyboard state; false before the children exist or when the
	 * child is not a BaseFragment.
	 */
	@Override
	public boolean isSoftKeyBoardShow() {
		
		if (mFragments == null || mFragments.length <= mCurrentTab) return false;
		Fragment fragment = mFragments[mCurrentTab];
        if (fragment != null && fragment instanceof BaseFragment)
        {
        	return ((BaseFragment)fragment).isSoftKeyBoardShow();
        }
        
        return false;
	}
    
    /**
     * The title is taken with the sub flag inverted, so it changes each time the bar toggles. It
     * is null for types without a sub conversation, which updateTabView never asks about.
     */
    private String getTabTitle()
    {
        if (ConversationType.COUNTRY.value() == mConversationType)
        {
            return CountryItem.getTitle(!mEnterSub);
        }
        else if (ConversationType.ALLIANCE.value() == mConversationType)
        {
            return AllianceItem.getTitle(!mEnterSub);
        }
        return null;
    }

    /**
     * A tip count is accepted only from the child currently shown, and only when the host is a
     * ChatMainActivity; COUNTRY and ALLIANCE map to the matching ChatTab, and other types are
     * dropped.
     */
    public void setTabTip(ChatFragment fragment, int count)
    {
        if (fragment == null || fragment != mFragments[mCurrentTab])
        {
            //如果fragment不是当前mCurrentTab指向的fragment，则不处理
            return;
        }
        if (getActivity() == null || !(getActivity() instanceof ChatMainActivity))
        {
            return;
        }

        if (mConversationType == ConversationType.COUNTRY.value())
        {
            ((ChatMainActivity)getActivity()).setTabTip(ChatTab.COUNTRY, count);
        }
        else if (mConversationType == ConversationType.ALLIANCE.value())
        {
            ((ChatMainActivity)getActivity()).setTabTip(ChatTab.ALLIANCE, count);
        }
    }

    public boolean isEnterSub()
    {
        return mEnterSub;
    }

    /**
     * Re-run after each toggle; for ALLIANCE, hasSubConversation asks ChatApiManager every time,
     * so the bar hides if that check turns false.
     */
    private void updateTabView()
    {
        //判断是否有多个频道
        boolean hasSub = hasSubConversation(mConversationType);
        mTabSubView.setVisibility(hasSub ? View.VISIBLE : View.GONE);
        if (!hasSub)
        {
            return;
        }
        mTabSubView.setTitle(getTabTitle());
        mTabSubView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enterSubConversation();
            }
        });
    }

    /**
     * New instances read the arguments. newInstance stores only the id and the type, so enter_sub
     * and current_tab fall back to false and TAB_MAIN.
     */
    private void initData(Bundle savedInstanceState)
    {
        Log.d(TAG, "initData");
        if (savedInstanceState == null)
        {
            mConversationType = getArguments().getInt(TYPE);
            mEnterSub = getArguments().getBoolean(ENTER_SUB, false);
            mCurrentTab = getArguments().getInt(CURRENT_TAB, TAB_MAIN);
        }
        else
        {
            mConversationType = savedInstanceState.getInt(TYPE);
            mEnterSub = savedInstanceState.getBoolean(ENTER_SUB, false);
            mCurrentTab = savedInstanceState.getInt(CURRENT_TAB, TAB_MAIN);
        }
    }

    /**
     * Both children are created only on a fresh start. COUNTRY and ALLIANCE pair their main chat
     * with a MATE chat, and any other type gets a second chat of the same type; both are added in
     * one transaction before switchFragment hides one.
     */
    private void initFragment(Bundle savedInstanceState)
    {
        Log.d(TAG, "initFragment");
        Fragment mainFragment;
        Fragment subFragment;
        if (savedInstanceState == null)
        {
            mainFragment = ChatFragment.newInstance(mConversationType);
            if (ConversationType.COUNTRY.value() == mConversationType)
            {
                subFragment = ChatFragment.newInstance(ConversationType.MATE.value());
            }
            else if (ConversationType.ALLIANCE.value() == mConversationType)
            {
                subFragment = ChatFragment.newInstance(ConversationType.MATE.value());
            }
            else
            {
                subFragment = ChatFragment.newInstance(mConversationType);
            }

            getChildFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_chat_tab_container, mainFragment, MAIN)
                    .add(R.id.ecg_chatui_chat_tab_container, subFragment, SUB).commit();
        }
        else
        {
            mainFragment = getChildFragmentManager().findFragmentByTag(MAIN);
            subFragment = getChildFragmentManager().findFragmentByTag(SUB);
        }
        // Array order must match TAB_MAIN and TAB_SUB, since those indexes are used directly.
        mFragments = new Fragment[]{ mainFragment, subFragment };
        switchFragment();
    }

    private void enterSubConversation()
    {
        // The flag flips first because switchFragment and updateTabView both read it; the activity
        // is told before the children swap.
        mEnterSub = !mEnterSub;
        switchActivity();
        switchFragment();
        updateTabView();
    }

    private void switchActivity()
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        // Only ChatMainActivity is notified; under any other host, just the children swap.
        if (activity instanceof ChatMainActivity)
        {
            ((ChatMainActivity) activity).enterSubConversation();
        }
    }

    private void switchFragment()
    {
        Log.d(TAG, "initFragment");
        // Example: mEnterSub true gives index 1 and hide 0, so the sub child shows and the main
        // child hides; mCurrentTab follows, overriding any restored value.
        int index = mEnterSub ? TAB_SUB : TAB_MAIN;
        int hide = !mEnterSub ? TAB_SUB : TAB_MAIN;
        mCurrentTab = index;
        getChildFragmentManager().beginTransaction().hide(mFragments[hide]).show(mFragments[index]).commit();
    }

    private boolean hasSubConversation(int conversationType)
    {
        if (ConversationType.COUNTRY.value() == conversationType)
        {
            return true;
        }
        else if (ConversationType.ALLIANCE.value() == conversationType)
        {
        	//检查是否有当前用户的联盟频道
            return ChatApiManager.getInstance().getConversation().hasAllianceConversation();
        }
        return false;
    }

    public static ChatSubTabFragment newInstance(int conversationType)
    {
        // Convenience overload with a null conversation id.
        return newInstance(null, conversationType);
    }

    /**
     * Only the id and the type go into the arguments, so initData starts in main mode.
     */
    public static ChatSubTabFragment newInstance(String conversationId, int conversationType)
    {
        ChatSubTabFragment fragment = new ChatSubTabFragment();
        Bundle args = new Bundle();
        args.putString("conversation_id", conversationId);
        args.putInt(TYPE, conversationType);
        fragment.setArguments(args);
        return fragment;
    }
}
