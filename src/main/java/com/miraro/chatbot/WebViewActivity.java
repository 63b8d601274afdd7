/*
 * Shows either a single FAQ answer or a web page inside a full-screen WebView. It can also record
 * whether the reader found that answer helpful. onCreate reads the intent extras into fields, then
 * inflates the layout and wires the listeners. Next it configures the WebView, and finally
 * initShowMainView picks what to load: inline HTML passed in args, a FAQ looked up by id in one of
 * two local stores, or a URL fetched with GET or POST. The fields faqQuestion, args and url are
 * shared by the loader, the helpful/unhelpful footer and the back logic. File-upload callbacks
 * from the page are kept in fields until onActivityResult delivers the picked file or a null.
 */
package com.miraro.chatbot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.db.FaqsYYDataSource;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.MyWebDownLoader;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.utils.SendLogUtil;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.miraro.chatbot.view.FaqListNewAdapter;
import com.miraro.chatbot.view.view.FaqListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself with ChatServiceActivity in initView. Every layout resource is
 * looked up by name through ResUtils rather than through generated R constants.
 */
public class WebViewActivity extends Activity {
    /**
     * Holds a copy of the intent extras. It stays null when the intent carried none, and then
     * every field below keeps its default value.
     */
    private Bundle bundle=null;
    /**
     * Back navigation and refreshListView build list adapters from this list and from sectionList.
     * back only returns to a list when the matching list is non-empty.
     */
    private List<Faq> faqList = new ArrayList<Faq>();
    private List<Section> sectionList = new ArrayList<Section>();

    /**
     * Holds a key for the FAQ to show. showFaq resolves it against elvaYYDbData when args is
     * "FromOP", and against elvaDbData as a publish id otherwise.
     */
    private String faqId;
    /**
     * Tracks the list/detail navigation level. showFaq moves it from 2 to 3 when a FAQ body is
     * shown, and back steps it from 3 to 2 (FAQ list) and from 2 to 1 (section list).
     */
    private int goType;
    /**
     * Defaults to an empty string so that the isEmpty checks in initShowMainView work when the
     * intent has no "url" extra.
     */
    private String url = "";
    /**
     * Means different things depending on the path. It is inline HTML when url is empty, the POST
     * body when reqType is 1, and a source marker ("FromOP" or "FromBot") when a FAQ is loaded by
     * id.
     */
    private String args="";
    /**
     * The url and the four flags below are only read from the bundle when this is 1 or 2.
     */
    private int showType = 1;
    /**
     * A value of 1 makes displayWebViewDirect POST args to the url. Any other value loads the url
     * with GET.
     */
    private int reqType;
    /**
     * Decides in initControlView whether the contact/conversation button starts out visible.
     */
    private boolean showContactButtonFlag;
    private boolean openElvaFaq;
    private boolean showConversationFlag;
    /**
     * Picks showType 3 instead of 0 in onConversationShowClick. It also adds the
     * "directConversation" extra in goElva.
     */
    private boolean directConversation;

    private ElvaDbData elvaDbData;
    private ElvaYYDbData elvaYYDbData;
    /**
     * The FAQ currently on screen. The footer, the vote handler and back all read it, and a null
     * value suppresses the helpful footer entirely.
     */
    private Faq faqQuestion;
    public ListView faqListView;
    private WebView mWebView;
    private ProgressBar webProgress;

    private TextView questionNO;
    private TextView questionYes;
    private TextView questionMsg;
    private LinearLayout questionFooter;
    private LinearLayout ll_faq_help_left;
    private LinearLayout ll_faq_help_right;
    private TextView tv_faq_question_message_r;
    private TextView tv_faq_helpful_r;
    private TextView tv_faq_unhelpful_r;


    private RelativeLayout listViewLayout;

    public RelativeLayout webviewContainer;

    /**
     * Pending upload callback for the single-Uri openFileChooser path. It is cleared after one
     * value has been delivered.
     */
    private ValueCallback mUploadMessage;
    /**
     * Pending upload callback for onShowFileChooser on API 21+. At most one is kept; an older one
     * is answered with null before it is replaced.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Request code shared by every file-chooser launch, checked in onActivityResult.
     */
    private static final int FILE_CHOSE_RESULT_CODE = 1;
    /**
     * Request code passed when asking for the storage permission.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 2;
    private TextView tv_faq_conversation;
    private TextView tv_faq_title;
    private LinearLayout ll_ab_faq_webview_close;

    /**
     * Selects which container showView makes visible: either one of the two list modes, or the
     * detail WebView.
     */
    public enum ViewType{
        SECTIONLIST,
        FAQLIST,
        FAQDETAIL
    }

    /**
     * The call order matters. The bundle must be read before initControlView reads
     * showContactButtonFlag, and views must be found before they are configured. The WebView must
     * be set up before initShowMainView loads content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBundleData();
        initView();
        initLayoutView();
        initControlView();
        initWebView();
        initShowMainView();
    }

    /**
     * Copies the extras so the fields do not depend on the intent afterwards.
     * ResUtils.clearResources runs only when extras exist.
     */
    private void initBundleData(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bundle = new Bundle(extras);
        }
        if (bundle != null) {
            ResUtils.clearResources();
            if (bundle.containsKey("showType")) {
                showType = bundle.getInt("showType");
            }

            if (bundle.containsKey("faqId")) {
                faqId = bundle.getString("faqId");
            }

            if (bundle.containsKey("args")) {
                args = bundle.getString("args");
            }

            if (bundle.containsKey("reqType")) {
                reqType = bundle.getInt("reqType");
            }

            // For any other showType the URL and flags are ignored. For example, with showType 3
            // the url stays "", so initShowMainView takes the inline-HTML or FAQ branch.
            if (1 == showType || 2 == showType) {
                if (bundle.containsKey("url")) {
                    url = bundle.getString("url");
                }
                if (bundle.containsKey("showContactButtonFlag")) {
                    showContactButtonFlag = bundle.getBoolean("showContactButtonFlag");
                }
                if (bundle.containsKey("openElvaFaq")) {
                    openElvaFaq = bundle.getBoolean("openElvaFaq");
                }
                if (bundle.containsKey("showConversationFlag")) {
                    showConversationFlag = bundle.getBoolean("showConversationFlag");
                }
                if(bundle.containsKey("directConversation")){
                    directConversation = bundle.getBoolean("directConversation");
                }
            }
        }
    }

    /**
     * requestWindowFeature has to be called before setContentView; Android rejects window features
     * once content has been added.
     */
    private void initView(){
        // Hands this instance to ChatServiceActivity before any content is loaded.
        ChatServiceActivity.setWebViewActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtils.getId(this, "layout", "ab_webview"));
        elvaDbData = new ElvaDbData();
        elvaYYDbData = new ElvaYYDbData();
    }

    /**
     * Each view is resolved by its resource name. A name that is missing from the layout yields
     * null here and fails later, at first use.
     */
    private void initLayoutView(){
        webProgress = (ProgressBar) this.findViewById(ResUtils.getId(this, "id", "ab__faq_progressbar"));
        listViewLayout = (RelativeLayout) this.findViewById(ResUtils.getId(this, "id", "ab__faq_list_container"));
        faqListView = (ListView) this.findViewById(ResUtils.getId(this, "id", "ab__faq_list"));
        webviewContainer = (RelativeLayout) this.findViewById(ResUtils.getId(this, "id", "ab__faq_web_container"));
        mWebView = (WebView) this.findViewById(ResUtils.getId(this, "id", "ab__faq_web_main"));
        questionFooter = (LinearLayout) findViewById(ResUtils.getId(this, "id", "ab__faq_question_footer"));
        ll_faq_help_left = (LinearLayout) findViewById(ResUtils.getId(this, "id", "ll_faq_help_left"));
        ll_faq_help_right = (LinearLayout) findViewById(ResUtils.getId(this, "id", "ll_faq_help_right"));

        questionMsg = (TextView) findViewById(ResUtils.getId(this, "id", "ab__faq_question_footer_message"));
        questionNO = (TextView) findViewById(ResUtils.getId(this, "id", "ab__faq_unhelpful_button"));
        questionYes = (TextView) findViewById(ResUtils.getId(this, "id", "ab__faq_helpful_button"));
        tv_faq_helpful_r = (TextView) findViewById(ResUtils.getId(this, "id", "tv_faq_helpful_r"));
        tv_faq_unhelpful_r = (TextView)findViewById(ResUtils.getId(this, "id", "tv_faq_unhelpful_r"));
        tv_faq_question_message_r = (TextView) findViewById(ResUtils.getId(this, "id", "tv_faq_question_message_r"));

        ll_ab_faq_webview_close = (LinearLayout) findViewById(ResUtils.getId(this, "id", "ll_ab_faq_webview_close"));
        tv_faq_title = (TextView)findViewById(ResUtils.getId(this, "id", "tv_faq_title"));
        tv_faq_conversation = (TextView) findViewById(ResUtils.getId(this, "id", "tv_faq_conversation"));
    }

    /**
     * The contact button's visibility comes from the intent flag. The vote handler can still
     * reveal it later.
     */
    private void initControlView(){
        if (showContactButtonFlag) {
            tv_faq_conversation.setVisibility(View.VISIBLE);
        }else{
            tv_faq_conversation.setVisibility(View.GONE);
        }

        // Uses the game name when one is set, and falls back to the host app name otherwise.
        if (ElvaServiceController.getInstance().getManufacturerInfo().getGameName() != null) {
            tv_faq_title.setText(ElvaServiceController.getInstance().getManufacturerInfo().getGameName());
        }else{
            tv_faq_title.setText(ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
        }
        WebViewClickListener listener = new WebViewClickListener();
        QuestionClickListener questionListener = new QuestionClickListener();
        ll_ab_faq_webview_close.setOnClickListener(listener);
        questionYes.setOnClickListener(questionListener);
        questionNO.setOnClickListener(questionListener);
        tv_faq_helpful_r.setOnClickListener(questionListener);
        tv_faq_unhelpful_r.setOnClickListener(questionListener);

        // The footer stays hidden until displayQuestionFooter finds a FAQ to rate.
        questionFooter.setVisibility(View.GONE);
    }

    private void initWebView(){
        initSetWebViewSettings();
        initSetWebView();
        initSetWebViewClient();
    }

    /**
     * Sets the rendering, caching and content-access options of the WebView. initSetWebView
     * adjusts a few of them afterwards.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSetWebViewSettings(){
        WebSettings mWebSettings = mWebView.getSettings();
        //允许 https 页面加载 http 资源
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportZoom(false);
        //紧凑布局
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // The current user-agent string is kept and only extended, so servers still see the
        // platform's default agent.
        String ua = mWebSettings.getUserAgentString();
        mWebSettings.setUserAgentString(ua + "Rong/2.0");
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setAppCacheEnabled(true);
        // initSetWebView later sets the app-cache path again, to getCacheDir, and that later call
        // is the one in effect.
        mWebSettings.setAppCachePath(this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        mWebSettings.setAllowFileAccess(false);
    }

    /**
     * Attaches the chrome client (progress bar and file choosers) and the download listener. It
     * also enables DOM storage and the database, and caps the app cache at 8 MiB (1024 * 1024 * 8
     * = 8,388,608 bytes).
     */
    private void initSetWebView(){
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setDownloadListener(new MyWebDownLoader(this));
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mWebView.getSettings().setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // On API levels below 19 the database path is set explicitly under the app's private data
        // directory.
        if (Build.VERSION.SDK_INT < 19) {
            mWebView.getSettings().setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }
        mWebView.requestFocus();
        mWebView.setBackgroundColor(Color.WHITE);
        // The progress bar starts hidden. MyWebChromeClient shows it again while a page is under
        // 60% loaded.
        if (webProgress.getVisibility() != View.GONE) {
            webProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Every link followed inside the page is loaded in this same WebView, and returning true keeps
     * the system from opening it elsewhere. The URL is handed to ABMqttUtil first. The footer is
     * hidden because it belongs to the FAQ, not to the new page, and the close button appears so
     * the user can leave.
     */
    private void initSetWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ABMqttUtil.setUrlFormData(url);
                if (questionFooter.getVisibility() != View.GONE) {
                    questionFooter.setVisibility(View.GONE);
                }
                if (ll_ab_faq_webview_close.getVisibility() != View.VISIBLE) {
                    ll_ab_faq_webview_close.setVisibility(View.VISIBLE);
                }
                mWebView.loadUrl(url);
                return true;
            }
        });
    }


    /**
     * Chooses the first content to show. An empty url with non-empty args means args is HTML. A
     * non-empty faqId loads that FAQ. A url together with args goes to displayWebViewDirect, which
     * honours reqType. Otherwise the url is fetched with GET.
     */
    private void initShowMainView(){
        if(CommonUtils.isEmpty(url) && !CommonUtils.isEmpty(args)){
            // faqQuestion is looked up even though the HTML comes from args. This lets the footer
            // show, and votes attach to that FAQ.
            faqQuestion = elvaDbData.getFaqByPublishId(faqId);
            showView(ViewType.FAQDETAIL);
            // Replaces a fixed 500px height in the inline style, so that element collapses to zero
            // height when rendered.
            String html = args.replace("height:500px", "height:0");
            // A null base URL loads the HTML without an origin. Relative links in it therefore
            // have nothing to resolve against.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            displayQuestionFooter();
        }else{
            if (faqId != null && !faqId.isEmpty()) {
                if(!CommonUtils.isEmpty(args)){
                    showFaq(faqId, args);
                }else{
                    showFaq(faqId,"");
                }
            }else
            if (!url.isEmpty() && args != null && !args.equals("")){
                displayWebViewDirect(url,args,reqType);
            }else{
                showUrl(url);
            }
        }
    }


    /**
     * A "FromOP" marker reads from elvaYYDbData.getFaq; any other value treats the key as a
     * publish id in elvaDbData. The result may be null, and showFaq(Faq) then falls back to
     * loading a URL.
     */
    public void showFaq(String faqKey, String args){
        if (args.equals("FromOP")){
            Faq question = elvaYYDbData.getFaq(faqKey);
            faqQuestion = question;
            showFaq(question);
        }else{
            Faq question = elvaDbData.getFaqByPublishId(faqKey);
            faqQuestion = question;
            showFaq(question);
        }
    }



    /**
     * Runs on the UI thread because WebView must be driven from there. When reqType is 1, args is
     * sent as the POST body using the platform's default charset. Otherwise args is ignored and
     * the url is fetched with GET.
     */
    private void displayWebViewDirect(final String url,final String args,final int reqType) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showView(ViewType.FAQDETAIL);
                if (1 == reqType) {
                    mWebView.postUrl(url, args.getBytes());
                } else {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Wraps displayWebViewDirect with empty args and reqType 0, so the target is always fetched
     * with GET. Exceptions are printed rather than propagated.
     */
    private void showUrl(final String targetUrl) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    displayWebViewDirect(targetUrl,"",0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When there is no FAQ or its body is empty, the footer is hidden and a URL is loaded instead.
     * That URL is the activity's own url if set, otherwise a single-FAQ URL for faqId. When a body
     * exists, it is highlighted and rendered inline, and the footer is shown unless args is
     * "FromBot".
     */
    private void showFaq(final Faq question) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showView(ViewType.FAQDETAIL);
                    if(question == null || TextUtils.isEmpty(question.getBody())){
                        if (questionFooter.getVisibility() != View.GONE) {
                            questionFooter.setVisibility(View.GONE);
                        }
                        String url = "";
                        if (!CommonUtils.isEmpty(WebViewActivity.this.url)) {
                            url = WebViewActivity.this.url;
                        }else{
                            // An mqttType other than 0 or -1 makes NetMQTT build the single-FAQ
                            // URL; with 0 or -1, ABKCPMqtt builds it.
                            if(ABKCPMqttHelper.mqttType != 0 && ABKCPMqttHelper.mqttType != -1){
                                url = NetMQTT.getSingleFAQUrl(faqId);
                            }else{
                                url = ABKCPMqtt.getSingleFAQUrl(faqId);
                            }
                        }
                        displayWebViewDirect(url,"",0);
                    }else{
                        String body = question.getBody().replace("height:500px", "height:0");
                        // Marks the text last searched in FaqListView inside the body, so the
                        // search term stands out in the answer.
                        body = CommonUtils.matcherSearchWebText(body, FaqListView.text);
                        mWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
                        if (args.equals("FromBot")) {
                            questionFooter.setVisibility(View.GONE);
                        }else{
                            displayQuestionFooter();
                        }
                        // Records that the detail level was reached from the FAQ list, so back can
                        // return to that list.
                        if (goType == 2) {
                            goType = 3;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

/**
 * Does nothing when no FAQ is loaded, which means the footer can never show a vote for a null FAQ.
 */
private void displayQuestionFooter() {
    if (faqQuestion == null) {
        return;
    }

    if (questionFooter.getVisibility() != View.VISIBLE) {
        questionFooter.setVisibility(View.VISIBLE);
    }
    swShowQuestFooter();
}

    /**
     * Only the first two characters of the language are compared. For example "ar_SA" becomes "ar"
     * and gets the right-aligned footer, while "en" gets the left one. A stored vote of 1 or -1
     * shows the matching thank-you text with the buttons hidden; any other value shows the yes/no
     * question with both buttons.
     */
    private void swShowQuestFooter() {

        int is_help_full = faqQuestion.getIsHelpFull();
        String language = ElvaServiceController.getInstance().getUserInfo().getLanguage();
        if(language.length()>2){
            language = language.substring(0,2);
        }

        if (language.equalsIgnoreCase("ar")) {
            ll_faq_help_left.setVisibility(View.GONE);
            ll_faq_help_right.setVisibility(View.VISIBLE);
            if (is_help_full == 1) {
                tv_faq_question_message_r.setText(ResUtils.getId(this, "string", "mark_helpful_toast"));
                tv_faq_helpful_r.setVisibility(View.GONE);
                tv_faq_unhelpful_r.setVisibility(View.GONE);
            } else if(is_help_full == -1){
                tv_faq_question_message_r.setText(ResUtils.getId(this, "string", "mark_unhelpful_toast"));
                tv_faq_helpful_r.setVisibility(View.GONE);
                tv_faq_unhelpful_r.setVisibility(View.GONE);
            }else{
                tv_faq_question_message_r.setText(ResUtils.getId(this, "string", "mark_yes_no_question"));
                tv_faq_helpful_r.setVisibility(View.VISIBLE);
                tv_faq_unhelpful_r.setVisibility(View.VISIBLE);
            }
        }else{
            ll_faq_help_right.setVisibility(View.GONE);
            ll_faq_help_left.setVisibility(View.VISIBLE);
            if (is_help_full == 1) {
                questionMsg.setText(ResUtils.getId(this, "string", "mark_helpful_toast"));
                questionYes.setVisibility(View.GONE);
                questionNO.setVisibility(View.GONE);
            } else
                if(is_help_full == -1){
                questionMsg.setText(ResUtils.getId(this, "string", "mark_unhelpful_toast"));
                questionYes.setVisibility(View.GONE);
                questionNO.setVisibility(View.GONE);
            }else{
                questionMsg.setText(ResUtils.getId(this, "string", "mark_yes_no_question"));
                questionNO.setVisibility(View.VISIBLE);
                questionYes.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a fresh adapter from sectionList or faqList on the UI thread and scrolls back to the
     * top.
     */
    private void refreshListView(final ViewType viewType) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (viewType == ViewType.SECTIONLIST) {

                        faqListView.setAdapter(new FaqListNewAdapter( WebViewActivity.this,sectionList));
                    }else{
                        faqListView.setAdapter(new FaqListNewAdapter( WebViewActivity.this,faqList));
                    }
                    faqListView.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Switches between the list container and the web container. Going back to a list also hides
     * the footer, because it only applies to a FAQ detail.
     */
    private void showView(ViewType viewType) {
        if (viewType == ViewType.FAQDETAIL) {
            if(listViewLayout.getVisibility() != View.GONE){
                listViewLayout.setVisibility(View.GONE);
            }
            if (webviewContainer.getVisibility() != View.VISIBLE) {
                webviewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if(listViewLayout.getVisibility() != View.VISIBLE){
                listViewLayout.setVisibility(View.VISIBLE);
            }
            if (webviewContainer.getVisibility() != View.GONE) {
                webviewContainer.setVisibility(View.GONE);
            }
            if (questionFooter.getVisibility() != View.GONE) {
                questionFooter.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The View parameter matches the signature that an XML onClick attribute requires. It opens
     * the chat screen with showType 3 for a direct conversation, and 0 otherwise.
     */
    public void onConversationShowClick(View v) {

        if(directConversation){
                goElva(3);
        }else {
            goElva(0);
        }
    }

    /**
     * Builds the extras ChatMainActivity reads. The user id falls back to the device id, the name
     * to "anonymous", and the server id to "1". Two flags travel as the string "1" while
     * openElvaFaq and openElvaWeb are booleans, so the receiver has to read each with the matching
     * type.
     */
    private void goElva(int sType){

        Intent intent = new Intent(this, ChatMainActivity.class);
        String userid = ElvaServiceController.getInstance().getUserInfo().getUserId();
        if(CommonUtils.isEmpty(userid)){
            userid = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
        }

        String userName = ElvaServiceController.getInstance().getUserInfo().getUserName();
        if(CommonUtils.isEmpty(userName)){
            userName = "anonymous";
        }

        String serverid = ElvaServiceController.getInstance().getUserInfo().getServerId();
        if(CommonUtils.isEmpty(serverid)){
            serverid = Integer.toString(1);
        }

        intent.putExtra("userPic", "default_player_elva");
        intent.putExtra("userName", userName);
        intent.putExtra("userId",userid);
        intent.putExtra("serverId",serverid);
        intent.putExtra("parseId","YOUR_PARSE_ID");
        intent.putExtra("customData", "");
        if(showConversationFlag){
            intent.putExtra("showConversationFlag", "1");
        }
        if(directConversation){
            intent.putExtra("directConversation", "1");
        }
        if(openElvaFaq){
            intent.putExtra("openElvaFaq", true);
        }
        intent.putExtra("openElvaWeb",true);
        intent.putExtra("showType", sType);
        startActivity(intent);
    }

    /**
     * Uses the same history walk as the hardware back key.
     */
    public void onBackArrowClick(View v) {
        exitActivity();
    }

    /**
     * The back key is always consumed. back() decides whether to move within history, and finish
     * only runs when back() returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(back())
                return true;
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Walks the history with steps -1, -2 and so on until it finds an entry whose URL differs from
     * the current page, then jumps there in one move. For example, with history A, B, B and the
     * current page at index 2: step -1 is B (same URL) and step -2 is A, so it calls
     * goBackOrForward(-2). If no differing entry exists, onBackPressed closes the activity.
     * Returns true whenever a WebView exists.
     */
    public boolean back(){
        if (mWebView != null){
            WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
            int step = -1;
            String backUrl = null;
            String url = mWebView.getUrl();
            // 向后查找第一个与当前页面不同的历史地址
            while(mWebView.canGoBackOrForward(step)){
                int currentIndex = mWebBackForwardList.getCurrentIndex();
                String itemUrl = mWebBackForwardList.getItemAtIndex(currentIndex + step).getUrl();
                if (!url.equals(itemUrl)){
                    mWebView.goBackOrForward(step);
                    backUrl = itemUrl;
                    break;
                }
                step--;
            }
            // Once there is no further history and a FAQ is on screen, the close button is hidden
            // again.
            if(!mWebView.canGoBackOrForward(step) && faqQuestion != null && ll_ab_faq_webview_close.getVisibility() == View.VISIBLE){
                ll_ab_faq_webview_close.setVisibility(View.GONE);
            }
            if(backUrl == null){
                onBackPressed();
            }
            return true;
        }else{
            // Only reached when mWebView is null, which happens after onDestroy. From there it
            // steps back through the list levels recorded in goType.
            if (goType > 1) {
                if (goType == 3 && faqList.size() > 0) {
                    showView(ViewType.FAQLIST);
                    refreshListView(ViewType.FAQLIST);
                    goType = 2;
                    return true;

                } else if (goType == 2 && sectionList.size() > 0) {
                    showView(ViewType.SECTIONLIST);
                    refreshListView(ViewType.SECTIONLIST);
                    goType = 1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finishes the activity only when back() has nothing to go back to.
     */
    private void exitActivity() {
        if(!back()){
            finish();
        }
    }

    /**
     * The close button finishes the activity directly without walking the WebView history.
     */
    private class WebViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ResUtils.getId(WebViewActivity.this, "id", "ll_ab_faq_webview_close")) {
                finish();
            }
        }
    }

    /**
     * The left and right footer buttons map to the same two actions. An unhelpful vote also
     * reveals the contact button when args is empty. The vote is set on faqQuestion and the footer
     * is redrawn at once. Saving and logging then run on a new thread, sending "5" for helpful and
     * "6" for unhelpful.
     */
    private class QuestionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            boolean isClick = false;
            boolean isHelpful = false;
            int id = view.getId();
            if (id == ResUtils.getId(WebViewActivity.this, "id", "ab__faq_unhelpful_button")) {

                if (CommonUtils.isEmpty(WebViewActivity.this.args)) {
                    tv_faq_conversation.setVisibility(View.VISIBLE);
                }
                isClick = true;
            } else if(id == ResUtils.getId(WebViewActivity.this, "id", "ab__faq_helpful_button")){
                isClick = true;
                isHelpful = true;
            } else if (id == ResUtils.getId(WebViewActivity.this, "id", "tv_faq_unhelpful_r")) {
                if (CommonUtils.isEmpty(WebViewActivity.this.args)) {
                    tv_faq_conversation.setVisibility(View.VISIBLE);
                }
                isClick = true;
            } else if (id == ResUtils.getId(WebViewActivity.this, "id", "tv_faq_helpful_r")) {
                isClick = true;
                isHelpful = true;
            }

            if (isClick) {
                // A click with no FAQ loaded changes nothing, although the contact button may
                // already have been shown.
                if (faqQuestion == null) {
                    return;
                }
                faqQuestion.setIsHelpFull(isHelpful ? 1 : -1);
                displayQuestionFooter();
                final boolean helpful = isHelpful;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A FAQ that came from the "FromOP" source is updated in
                            // FaqsYYDataSource and logged through sendOpLog. Any other FAQ goes to
                            // elvaDbData and sendFaqLog.
                            if(WebViewActivity.this.args.equals("FromOP")){
                                new FaqsYYDataSource().updateIsHelpFull(helpful, faqQuestion.getFaqId());
                                SendLogUtil.sendOpLog(faqQuestion.getFaqId(), helpful ? "5" : "6");
                            }else{
                                elvaDbData.setIsHelpFull(faqQuestion.getFaqId(), helpful);
                                SendLogUtil.sendFaqLog(faqQuestion.getFaqId(), helpful ? "5" : "6");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Shows the progress bar only while loading is below 60%. For example, a progress of 45 shows
     * it, and 60 or more hides it.
     */
    private  class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (60 <= newProgress) {
                if (View.GONE != webProgress.getVisibility()){
                    webProgress.setVisibility(View.GONE);
                }
            } else {
                if(webProgress.getVisibility() != View.VISIBLE){
                    webProgress.setVisibility(View.VISIBLE);
                }
            }
        }
        // 多版本适配
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (onActivityResultCheckSelfPermission(WebViewActivity.this,WRITE_EXTERNAL_STORAGE)) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOSE_RESULT_CODE);
            }
        }
        public void openFileChooser(ValueCallback uploadMsg,String acceptType) {
            if (onActivityResultCheckSelfPermission(WebViewActivity.this,WRITE_EXTERNAL_STORAGE)) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOSE_RESULT_CODE);
            }
        }
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (onActivityResultCheckSelfPermission(WebViewActivity.this,WRITE_EXTERNAL_STORAGE)) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOSE_RESULT_CODE);
            }
        }
        // For Android >= 5.0
        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            if (onActivityResultCheckSelfPermission(WebViewActivity.this, WRITE_EXTERNAL_STORAGE)) {
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(null);
                    mUploadMessageArray = null;
                }
                mUploadMessageArray = uploadMsg;
                Intent intent = fileChooserParams.createIntent();
                try {
                    WebViewActivity.this.startActivityForResult(intent, FILE_CHOSE_RESULT_CODE);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    mUploadMessageArray = null;
                    return false;
                }
                return true;
            }
            mUploadMessageArray = null;
            return false;
        }
    }

    /**
     * Only results for the file-chooser request code are routed on. A successful pick is
     * delivered, and a cancellation answers the pending callback with null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode==FILE_CHOSE_RESULT_CODE){
                activityResultOK(data,resultCode);
            }
        } else if (Activity.RESULT_CANCELED==resultCode) {
            if (requestCode==FILE_CHOSE_RESULT_CODE){
                activityResultCancel(data,resultCode);
            }
        }
    }

    /**
     * Below Android M the method always returns true, since permissions are granted at install
     * time. Otherwise, a missing permission leads either to an explanation dialog whose OK button
     * requests it, or to a direct request. Both of those paths return false, so the picker only
     * opens on a later attempt, after the permission has been granted.
     */
    private boolean onActivityResultCheckSelfPermission(final Activity act, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalStoragePermission = act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                boolean shouldRequest = act.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (shouldRequest) {
                    showMessageOKCancel(act, act.getString( ResUtils.getId(act, "string", "permission_denied_message")),
                            "OK" , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        act.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                    }
                                }
                            });
                    return false;
                }
                act.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a dialog with a single positive button bound to the given listener; there is no cancel
     * button.
     */
    public static void showMessageOKCancel(Activity activity,String message, String button, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(button, onClickListener)
                .create()
                .show();
    }

    /**
     * On API 21+ the result is parsed with FileChooserParams.parseResult into an array for
     * mUploadMessageArray. Older versions pass the intent's single data Uri to mUploadMessage.
     * Either callback is cleared after use so it is answered only once.
     */
    private void activityResultOK(Intent intent, int resultCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == mUploadMessageArray) {
                return;
            }
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            mUploadMessageArray.onReceiveValue(results);
            mUploadMessageArray = null;
        }else {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * Answers the pending callback with null. This lets the WebView consider the chooser closed
     * and allows the page to request another file later.
     */
    private void activityResultCancel(Intent intent, int resultCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == mUploadMessageArray){
                return;
            }
            mUploadMessageArray.onReceiveValue(null);
            mUploadMessageArray = null;
        } else{
            if (null == mUploadMessage){
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null:intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * Collects every permission that was not granted. When ABMobileUtil reports that one of them
     * is permanently denied, a dialog offers to open the app's settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> deniedPermissionList = new ArrayList<String>();
        for(int i=0; i<permissions.length; i++){
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if(grantResult != PackageManager.PERMISSION_GRANTED){
                deniedPermissionList.add(permission);
            }
        }
        if( !deniedPermissionList.isEmpty() && ABMobileUtil.somePermissionPermanentlyDenied(this, deniedPermissionList)) {
            ABMobileUtil.showMessageOKCancel(this, getString(ResUtils.getId(getApplicationContext(), "string", "permission_denied_message")),
                    getString(ResUtils.getId(getApplicationContext(), "string", "setting")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ABMobileUtil.startAppSettings(WebViewActivity.this);
                        }
                    });
        }
    }

    /**
     * Deletes the WebView database files and clears the view's cache, history, form data and SSL
     * choices. It loads an empty page before destroy. The field is nulled afterwards, so back()
     * from then on takes its list-navigation branch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除所有缓存文件
        try{
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        }catch (Exception e){
            e.printStackTrace();
        }
        mWebView.clearSslPreferences();
        mWebView.clearDisappearingChildren();
        mWebView.clearAnimation();
        mWebView.clearView();
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.removeAllViews();
        mWebView.freeMemory();
        mWebView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
        mWebView.destroy();
        mWebView = null;
    }
}
