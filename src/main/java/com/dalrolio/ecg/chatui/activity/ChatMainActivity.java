/*
 * Hosts the chat tab screen: a ViewPager filled by ChatMainAdapter from the shared ChatTabManager,
 * kept in step with ChatTabLayout in both directions. The starting tab comes from the launch
 * intent or saved state. Between onResume and onPause it listens to the group subject, and when a
 * group this identity created is announced it opens ChatActivity for that group. The actionbar add
 * button opens FriedChoiceActivity, and the picked ids are passed to createGroup. Both finish and
 * onClose clear the adapter state of the visible page.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalrolio.ecg.chatui.adapter.ChatMainAdapter;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatSubTabFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

@Skinable
public class ChatMainActivity extends BaseFragmentActivity {

    private static final String TAG = "ChatMainActivity";
    private static final String CURRENT_TAB = "current_tab";
    private static final int REQUEST_CODE_CHOICE_MEMBER = 10000;

    private Actionbar mActionbar;
    private ChatTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ChatMainAdapter mAdapter;
    private ChatTabManager mTabManager;
    /**
     * Index of the tab to show; saved in onSaveInstanceState and restored in initData.
     */
    private int mCurrentTab;
    /**
     * Replaced on each onResume and disposed on onPause, so group events are only handled while
     * the screen is in the foreground.
     */
    protected CompositeDisposable mDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_chat_main);
        // initData must run before initView, which reads mTabManager and mCurrentTab.
        initData(savedInstanceState);
        initActionbarView();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TAB, mCurrentTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a fresh subscription, because the one disposed on pause cannot be
        // reused.
        initDisposable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearDisposable();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void finish() {
        super.finish();
        // The visible page's adapter state is cleared after the activity is told to finish.
        clearState();
    }

    @Override
    protected void onBack() {
        super.onBack();
    }

    @Override
    protected void onClose() {
        super.onClose();
        clearState();
    }

    public void setTabTip(ChatTab chatTab, int total) {
        // For example, a total of 150 shows "99+" and a total of 5 shows "5"; the indicator is
        // only visible when total is above 0.
        String count = total > 99 ? "99+" : total + "";
        int tab = mTabManager.getTab(chatTab);
        Log.d(TAG, "setTabTip tab:" + tab + ", count:" + total);
        // Only the country, alliance and mate tabs get an indicator; any other tab, such as the
        // custom tab, is ignored.
        if (tab == mTabManager.getTabCountry()) {
            mTabLayout.setIndicate(tab, count, total > 0);
        } else if (tab == mTabManager.getTabAlliance()) {
            mTabLayout.setIndicate(tab, count, total > 0);
        } else if (tab == mTabManager.getTabMate()) {
            mTabLayout.setIndicate(tab, count, total > 0);
        }
    }

    public boolean isSoftKeyBoardShow() {
        if (mAdapter != null) {
            // Asks the adapter about the page currently showing; false when no adapter has been
            // created.
            return mAdapter.isSoftKeyBoardShow(mViewPager.getCurrentItem());
        }

        return false;
    }

    private void initDisposable() {
        // Disposes any previous subscription first, so a repeated resume never leaves two
        // listeners active.
        clearDisposable();
        mDisposable = new CompositeDisposable();
        mDisposable.add(ChatApiManager.getInstance().getGroup().getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> data) throws Exception {
                        onHandleGroupAction(data);
                    }
                }));
    }

    private void clearDisposable() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mCurrentTab = getIntent().getIntExtra(CURRENT_TAB, 0);
        } else {
            mCurrentTab = savedInstanceState.getInt(CURRENT_TAB, 0);
        }
        // The same ChatTabManager that the static showXTab helpers use to resolve tab indexes.
        mTabManager = ChatUIManager.getInstance().getChatTab();
    }

    private void initActionbarView() {
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("164322"));
        mActionbar.setAddEnable(true);
        // One listener serves all actionbar buttons and dispatches by the clicked view's id.
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (view.getId() == R.id.ecg_chatui_actionbar_add) {
                    onAdd();
                } else if (view.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                }
            }
        });
    }

    private void initView() {
        mTabLayout = findViewById(R.id.ecg_chatui_chat_tab_layout);
        mViewPager = findViewById(R.id.ecg_chatui_chat_view_pager);
        mAdapter = new ChatMainAdapter(getSupportFragmentManager(), mTabManager);
        mViewPager.setAdapter(mAdapter);
        // Page swipes update the tab layout; the tab listener below moves the pager when a tab is
        // tapped, so both stay on the same index.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected position:" + position);
                // Lets the adapter react to the newly selected page.
                mAdapter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        updateTabTitle();
        // 保持所有tab页面常驻内存
        mViewPager.setOffscreenPageLimit(mTabLayout.getTabCount());
        // The pager and the tab layout are both set to mCurrentTab so the restored or requested
        // tab is shown and highlighted.
        mViewPager.setCurrentItem(mCurrentTab);
        TabLayout.Tab tab = mTabLayout.getTabAt(mCurrentTab);
        mTabLayout.setTabSelect(tab, true);
    }

    private void updateTabTitle() {
        mTabLayout.setTitle(mTabManager.getTabTitle());
    }

    /**
     * False when there is no adapter or the page is not a ChatSubTabFragment.
     */
    private boolean isEnterSub(int position) {
        if (mAdapter == null) {
            return false;
        }

        BaseFragment fragment = mAdapter.getItem(position);
        if (fragment instanceof ChatSubTabFragment) {
            return ((ChatSubTabFragment) fragment).isEnterSub();
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same request code and RESULT_OK check as the info screen; a cancelled picker does
        // nothing.
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && resultCode == Activity.RESULT_OK) {
            onMemberChoiceResult(data.getStringArrayListExtra("extra_result"));
        }
    }

    public void startGroupMemberChoice() {
        // No disable list is passed here, unlike the conversation info screen.
        FriedChoiceActivity.showActivityForResult(this, REQUEST_CODE_CHOICE_MEMBER);
    }

    private void onMemberChoiceResult(List<String> data) {
        Log.d(TAG, "onMemberChoiceResult members:" + data.size());
        // The picked ids are passed as they are, without adding any other member.
        ChatApiManager.getInstance().getGroup().createGroup(data);
    }

    private void onHandleGroupAction(Map<String, String> data) {
        try {
            if (data == null || data.isEmpty()) {
                return;
            }

            String groupId = data.get("group_arg_id");
            String action = data.get("action_name");
            // Only "group_create" events with a non-empty group id go further; every other action
            // is ignored.
            if (TextUtils.isEmpty(groupId) || !"group_create".equals(action)) {
                return;
            }

            // 判断是否当前身份创建
            String creator = data.get("group_arg_creator");
            // Groups created by another identity do not open a chat here.
            if (!ChatApiManager.getInstance().getGroup().isCurrentCreator(creator)) {
                return;
            }

            Log.d(TAG, "onHandleGroupAction groupId:" + groupId + ", action:" + action + ", creator:" + creator);
            // For example, a map with action "group_create", id g1, this identity as creator and
            // type "1" opens ChatActivity for g1 with type 1. A missing or non-numeric type
            // throws, and the catch below only logs it.
            ChatActivity.showActivity(this, groupId, Integer.parseInt(data.get("group_arg_type")));
        } catch (Exception e) {
            Log.e(TAG, "onHandleGroupAction", e);
        }
    }

    private void onAdd() {
        startGroupMemberChoice();
    }

    /**
     * Entering a sub conversation only refreshes the tab titles.
     */
    public void enterSubConversation() {
        updateTabTitle();
    }

    /**
     * Records the state of the page currently showing in the pager.
     */
    public void recordState() {
        if (mAdapter != null) {
            mAdapter.recordState(mViewPager.getCurrentItem());
        }
    }

    public void clearState() {
        if (mAdapter != null) {
            mAdapter.clearState(mViewPager.getCurrentItem());
        }
    }

    /**
     * Each of these helpers resolves a tab index from the shared ChatTabManager and opens the
     * screen on that tab.
     */
    public static void showCountryTab(Context context) {
        showActivity(context, ChatUIManager.getInstance().getChatTab().getTabCountry());
    }

    public static void showAllianceTab(Context context) {
        showActivity(context, ChatUIManager.getInstance().getChatTab().getTabAlliance());
    }

    public static void showCustomTab(Context context) {
        showActivity(context, ChatUIManager.getInstance().getChatTab().getTabCustom());
    }

    /**
     * Works only from an Activity context; any other context is just logged. The flags bring an
     * existing instance in the task forward instead of stacking a new one. The tab index travels
     * in CURRENT_TAB.
     */
    public static void showActivity(Context context, int tab) {
        try {
            Log.d(TAG, "showActivity currentTab:" + tab);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, ChatMainActivity.class);
                intent.putExtra(CURRENT_TAB, tab);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                // Same slide-in animation used when opening the conversation info screen.
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                Log.d(TAG, "showActivity not support.");
            }
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
