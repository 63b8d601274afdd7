/*
 * Builds a tabbed help screen: launch parameters come from a VIEW deep link or from the intent
 * extras, are copied into a Bundle, and are then written into the shared user info. Sections
 * loaded from the local database each get a tab and a ListFragment, and one final help tab holds a
 * ChatMainFragment built from the same user data. onCreate's order matters: parameters are read
 * first, the window feature is requested before the layout is set, views are looked up before they
 * are configured, and tabs are built before fragments because building tabs counts the sections.
 * Back presses go first to the fragment registered through setSelectedFragment, and every touch
 * event is passed to the registered touch listeners.
 */
package com.miraro.chatbot;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.model.UserInfo;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.BackHandledFragment;
import com.miraro.chatbot.view.BackHandledInterface;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.miraro.chatbot.view.FragmentAdapter;
import com.miraro.chatbot.view.ListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the section tabs and the help tab, and acts as the BackHandledInterface that fragments use
 * to register for back handling.
 */
public class OPActivity extends AppCompatActivity implements BackHandledInterface{
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mainTitle;
    private RelativeLayout backButtonContainer;
    private TextView conversationShowButton;
    private ImageButton faqlistShowButton;

    /**
     * Listeners added through registerMyTouchListener; dispatchTouchEvent notifies them in the
     * order they were added.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    /**
     * Replaced in initView by the database result, which initTabLayoutView checks for null.
     */
    private List<Section> sectionList = new ArrayList<Section>();
    /**
     * Titles and fragments are kept in the same order: one entry per section, then the help entry
     * last, so both lists end up with the same length for the adapter.
     */
    private List<String> titles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Requested tab position; it stays 0 unless the launch bundle supplies it, and initViewPager
     * clamps it to the last tab.
     */
    private int defaultTabIndex;
    /**
     * Counted up while tabs are built and then used as the loop bound for creating fragments.
     */
    private int sectionCount;
    /**
     * Copy of the launch parameters; it stays null when the intent has neither a usable deep link
     * nor extras, and initBundleData then does nothing.
     */
    private Bundle bundle;

    private String customDataStr;
    private boolean showConversationFlag;

    /**
     * Stays 0 unless the bundle sets it; deep links always set it to 1. It is passed on to the
     * chat fragment.
     */
    private int showType;
    /**
     * Fragment that gets the first chance to consume a back press; set through
     * setSelectedFragment.
     */
    private BackHandledFragment mBackHandedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each step reads state set by the one before it, so these calls must keep this order.
        initIntentData();
        initBundleData();
        initView();
        initLayoutView();
        initControlView();
        initShowMainView();
    }

    private void initIntentData()
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getDataString();
        if(Intent.ACTION_VIEW.equals(action) && data != null){
            String [] segments = data.split("/");
            Bundle linkBundle = new Bundle();
            // Links with too few segments, or with an unknown kind, still open the screen, just
            // without an faqId or sectionPublishId.
            if (segments.length > 2) {
                String publishId = segments[segments.length - 1];
                String type = segments[segments.length - 2];
                if (CommonUtils.isSame(type, "faqInfo")) {
                    linkBundle.putString("faqId", publishId);
                } else if (CommonUtils.isSame(type, "sectionInfo")) {
                    linkBundle.putString("sectionPublishId", publishId);
                }
            }
            // Every deep link is shown with showType 1, whatever its path.
            linkBundle.putInt("showType", 1);
            this.bundle = new Bundle(linkBundle);
        } else {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                this.bundle = new Bundle(extras);
            }
        }
    }

    private void initBundleData()
    {
        if (bundle != null) {
            if (bundle.containsKey("showType")) {
                // getInt on a missing key would return 0 anyway; the check keeps the field's
                // earlier value explicit.
                this.showType = bundle.getInt("showType");
            }
            ResUtils.clearResources();
            UserInfo user_info = ElvaServiceController.getInstance().getUserInfo();
            if(user_info != null) {
                // The parse id is reset to "0" whenever a bundle is present, even for show types
                // that skip the rest of this update.
                user_info.setParseId("0");

                // Fallback values are computed from what is already stored: the device id when
                // there is no user id, "1" for the server, and "anonymous" for the name.
                String userId;
                if (user_info.getUserId() != null && !user_info.getUserId().equals(""))
                    userId = user_info.getUserId();
                else userId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();

                String serverId;
                if (user_info.getServerId() != null && !user_info.getServerId().equals(""))
                    serverId = user_info.getServerId();
                else serverId = "1";

                String userName;
                if (user_info.getUserName() != null && !user_info.getUserName().equals(""))
                    userName = user_info.getUserName();
                else userName = "anonymous";

                // Only show types 0, 1 and 2 update the user info; for any other value the stored
                // user fields stay as they were.
                if (showType == 0 || 1 == showType || 2 == showType) {
                    // A key in the bundle always wins over the fallback, even when the value
                    // stored under that key is null.
                    if (bundle.containsKey("userName"))
                        user_info.setUserName(bundle.getString("userName"));
                    else
                        user_info.setUserName(userName);

                    if (bundle.containsKey("userId"))
                        user_info.setUserId(bundle.getString("userId"));
                    else {
                        user_info.setUserId(userId);
                    }

                    if (bundle.containsKey("serverId"))
                        user_info.setServerId(bundle.getString("serverId"));
                    else user_info.setServerId(serverId);

                    if (bundle.containsKey("customData"))
                        customDataStr = bundle.getString("customData");
                    if (bundle.containsKey("defaultTabIndex")) {
                        defaultTabIndex = bundle.getInt("defaultTabIndex");
                    }
                    if (bundle.containsKey("showConversationFlag")) {
                        String showConversation = bundle.getString("showConversationFlag");
                        // Only a string value of "1" or "true", in any letter case, turns the flag
                        // on. Otherwise it stays false.
                        if (showConversation != null && (showConversation.equalsIgnoreCase("1") || showConversation.equalsIgnoreCase("true"))) {
                            showConversationFlag = true;
                        }
                    }
                    // The conversation flag is written into the user info only for show type 0;
                    // the other types keep it only in this activity.
                    if(showType == 0) {
                        if(showConversationFlag)
                            user_info.setShowConversationFlag("1");
                        else
                            user_info.setShowConversationFlag("0");
                    }
                }
            }
        }
    }

    private void initView()
    {
        // requestWindowFeature has to run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(ResUtils.getId(this, "layout", "ab__op_activity_tab_layout"));
        // The image loader is set up here, before any fragment is created.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ElvaYYDbData elvaYYDbData = new ElvaYYDbData();
        sectionList = elvaYYDbData.getAllSection();
    }

    private void initLayoutView()
    {
        // Views are looked up by resource name through ResUtils, so the names must match the
        // layout used in initView.
        mViewPager = (ViewPager) findViewById(ResUtils.getId(this, "id", "elva_viewpager"));
        mTabLayout = (TabLayout) findViewById(ResUtils.getId(this, "id", "elva_tabs"));
        mainTitle = (TextView) findViewById(ResUtils.getId(this, "id", "ab__main_title_op"));
        backButtonContainer = (RelativeLayout) findViewById(ResUtils.getId(this, "id", "ab__btn_back_container"));
        conversationShowButton = (TextView) findViewById(ResUtils.getId(this, "id", "ab__btn_conversation_op"));
        faqlistShowButton = (ImageButton) findViewById(ResUtils.getId(this, "id", "ab__btn_faqlist"));
    }

    private void initControlView()
    {
        mTabLayout.setBackgroundColor(Color.WHITE);
        mTabLayout.setTabTextColors(Color.GRAY, Color.DKGRAY);
        // The game name is preferred, and the host app name is used when the game name is null.
        if(ElvaServiceController.getInstance().getManufacturerInfo().getGameName() != null) {
            mainTitle.setText(ElvaServiceController.getInstance().getManufacturerInfo().getGameName());
        }else{
            mainTitle.setText(ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
        }
        backButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag in FragmentAdapter is reset before back handling runs.
                FragmentAdapter.showContactUs = 0;
                onBackArrowClick(v);
            }
        });

        conversationShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConversationShowClick(v);
            }
        });

        faqlistShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFAQListBtnClick(v);
            }
        });


    }

    /**
     * Tabs must come first, because they set sectionCount and titles, which the fragment and pager
     * steps then use.
     */
    private void initShowMainView()
    {
        initTabLayoutView();
        initFragmentsDataView();
        initViewPager();
    }

    private void initTabLayoutView()
    {
        if (sectionList != null && sectionList.size() > 0) {
            for (Section section : sectionList) {
                titles.add(section.getTitle());
                // The tab at the position equal to defaultTabIndex is added as selected. When the
                // loop ends, sectionCount equals the number of sections, which initFragmentsDataView
                // relies on.
                if(defaultTabIndex == sectionCount) {
                    mTabLayout.addTab(mTabLayout.newTab().setText(section.getTitle()),true);
                } else {
                    mTabLayout.addTab(mTabLayout.newTab().setText(section.getTitle()));
                }
                sectionCount++;
            }
        }
        // The help title is loaded for the user's chosen language, while the help tab itself is
        // given the resource id directly.
        titles.add(ResUtils.getResourcesByLocale(this, ElvaData.getInstance().getUserLanguage(), ResUtils.getId(this, "string", "ab_op_help")));

        // With 3 sections (positions 0 to 2), a defaultTabIndex of 7 marks the help tab as
        // selected here; a value of 3 does not, and initViewPager selects it later.
        if (defaultTabIndex > sectionCount) {
            mTabLayout.addTab(mTabLayout.newTab().setText(ResUtils.getId(this, "string", "ab_op_help")),true);
        } else {
            mTabLayout.addTab(mTabLayout.newTab().setText(ResUtils.getId(this, "string", "ab_op_help")));
        }

        // Five or more tabs switch the bar to scrolling so that titles are not squeezed into fixed
        // widths.
        if (mTabLayout.getTabCount() >= 5) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    private void initFragmentsDataView()
    {
        // Runs once per counted section, so sectionList.get(i) stays inside the list.
        for (int i = 0; i < sectionCount; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "第" + i + "条");
            bundle.putString("sectionID", sectionList.get(i).getSectionId());
            bundle.putString("sectionTitle", sectionList.get(i).getTitle());
            bundle.putBoolean("elva", false);
            ListFragment listFragment = new ListFragment();
            listFragment.setArguments(bundle);
            fragments.add(listFragment);
        }

    }


    private void initViewPager()
    {
        // The chat fragment is added last, so it lines up with the help title that
        // initTabLayoutView appended last.
        ChatMainFragment mainFragment = new ChatMainFragment();
        mainFragment.setArguments(initGetHelpView());
        fragments.add(mainFragment);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(fragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // clamp the requested tab to the last available one
        int tabIndex = defaultTabIndex;
        if (tabIndex >= mTabLayout.getTabCount()) {
            tabIndex = mTabLayout.getTabCount() - 1;
        }
        // Page index and tab selection are both set, so the pager and the tab bar agree on the
        // starting page.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setCurrentItem(tabIndex);
        TabLayout.Tab selTab = mTabLayout.getTabAt(tabIndex);
        if (selTab != null) {
            selTab.select();
        }
    }

    private Bundle initGetHelpView()
    {
        // Reads the user info after initBundleData has updated it, and falls back again whenever
        // CommonUtils.isEmpty reports a value as empty.
        String userId = ElvaServiceController.getInstance().getUserInfo().getUserId();
        if(CommonUtils.isEmpty(userId)) {
            userId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
        }
        String userName = ElvaServiceController.getInstance().getUserInfo().getUserName();
        if(CommonUtils.isEmpty(userName)) {
            userName = "anonymous";
        }
        String serverId = ElvaServiceController.getInstance().getUserInfo().getServerId();
        if(CommonUtils.isEmpty(serverId)) {
            serverId = Integer.toString(1);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("showType", this.showType);
        bundle.putString("npcName", "");
        bundle.putString("userName", userName);
        bundle.putString("userPic", "default_player_elva");
        bundle.putString("userId", userId);
        bundle.putString("serverId", serverId);
        // The flag is added only when it is true; when it is false the key is left out.
        if (this.showConversationFlag) {
            bundle.putString("showConversationFlag", "1");
        }
        bundle.putString("parseId", "YOUR_PARSE_ID");
        // This is null when the launch bundle had no customData.
        bundle.putString("customData", this.customDataStr);
        return bundle;
    }

    public void onConversationShowClick(View view)
    {
        // Delegates to the chat fragment that ChatServiceActivity holds statically, and does
        // nothing when there is none.
        if(ChatServiceActivity.getChatFragment() != null) {
            ChatServiceActivity.getChatFragment().onConversationShowClick(view);
        }
    }

    public void onFAQListBtnClick(View view)
    {
        // The button's enabled state is checked because this public method can also be called
        // directly.
        if(!faqlistShowButton.isEnabled())
            return;
        HashMap<String,Object> customData = new HashMap<String,Object>();
        String userId = ElvaServiceController.getInstance().getUserInfo().getUserId();
        if(CommonUtils.isEmpty(userId)) {
            userId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
        }

        String userName = ElvaServiceController.getInstance().getUserInfo().getUserName();
        if(CommonUtils.isEmpty(userName)) {
            userName = "anonymous";
        }
        // The FAQ list is opened with the contact-customer option hidden, using the same user id
        // and name fallbacks as the help tab.
        customData.put("hideContactCustomer", true);
        ELvaChatServiceSdk.showFAQList(userName, userId,customData);
    }
    /**
     *  Back action
     *  @param v
     */
    public void onBackArrowClick(View v)
    {
        onBackPressed();
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment)
    {
        this.mBackHandedFragment = backHandledFragment;
    }

    @Override
    public void onBackPressed()
    {
        // A registered fragment can consume the press by returning true. Otherwise the fragment
        // back stack is popped, or the activity closes when the stack is empty.
        if(mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()){
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                super.onBackPressed();
            }else{
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Forwards every touch event to the registered touch listeners.
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners are notified before normal dispatch, and their handling does not change the
        // value returned.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are read as parallel arrays of the same length. For
        // [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED], only RECORD_AUDIO is kept.
        List<String> permissionsFiltered = new ArrayList<>();
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if(grantResult != PackageManager.PERMISSION_GRANTED){
                permissionsFiltered.add(permission);
            }
        }

        // The dialog is shown only when something was denied and ABMobileUtil reports at least one
        // of those permissions as permanently denied; its positive button opens the app's settings
        // screen.
        if(!permissionsFiltered.isEmpty() &&ABMobileUtil.somePermissionPermanentlyDenied(this, permissionsFiltered)){
            ABMobileUtil.showMessageOKCancel(this, getString(ResUtils.getId(this, "string", "permission_denied_message")), getString(ResUtils.getId(this, "string", "setting")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ABMobileUtil.startAppSettings(OPActivity.this);
                        }
                    });
        }
    }

    /**
     * Receives every touch event that reaches this activity, once it is registered through
     * registerMyTouchListener.
     */
    public interface MyTouchListener {
        void onTouchEvent(MotionEvent ev);
    }

}
