/*
 * Shows a forum page in a full-screen WebView, with its URL built from the launch extras. onCreate
 * copies the extras and sets the layout. initView then calls getSetReqData to pick the base URL
 * and collect query pairs, joins them with CommonUtils.addString, wires the back and close
 * buttons, and loads the page on the UI thread. MyWebChromeClient drives the progress bar and file
 * picking: before a picker opens, write-storage permission is checked, the WebView's callback is
 * stored, and the picked result comes back through onActivityResult to that stored callback.
 * onDestroy deletes the WebView databases and clears and destroys the view.
 */
package com.miraro.chatbot;

import android.Manifest;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.MyWebDownLoader;
import com.miraro.chatbot.utils.ResUtils;
import com.miraro.chatbot.view.AndroidBug5497Workaround;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Activity holding one WebView; each upload callback field holds at most one pending file
 * request from the page.
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public class QAWebActivity extends Activity {
    // Request code for every file chooser launch, matched in onActivityResult; permission requests
    // use WRITE_EXTERNAL_STORAGE (2) instead, so the two never collide.
    private final static int FILE_CHOSE_RESULT_CODE = 1;
    private WebView mWebView;
    private LinearLayout ll_ab_qa_back, ll_ab_qa_close;
    private TextView tv_ab_qa_title;
    private ProgressBar ab__webview_progress;

    // Raw type so the typed and untyped openFileChooser overloads can all store into it; the
    // result handlers read it only in their pre-Lollipop branches.
    private ValueCallback mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;
    private final static int WRITE_EXTERNAL_STORAGE = 2;
    // Copy of the launch extras read by getSetReqData; it stays null when the activity starts
    // without extras.
    private Bundle bundle;
    // Base URL assigned as a side effect of getSetReqData and then read by initView.
    private String showFlagUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras no layout is set and mWebView stays null, which the null check in
        // onDestroy covers.
        if (null == extras) {
            return;
        }
        bundle = new Bundle(extras);
        // Theme and window features are set before setContentView, because requestWindowFeature
        // throws once content has been added.
        setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtils.getId(this, "layout", "ab_qa_webview"));
        initView();
    }

    private void initView() {
        // Call order matters here: getSetReqData both returns the query pairs and assigns
        // showFlagUrl, which the next line reads.
        Map<String, String> queryParams = getSetReqData();
        String urlWithParams = CommonUtils.addString(showFlagUrl, queryParams);

        mWebView = (WebView) findViewById(ResUtils.getId(this, "id", "ab__webview_main"));
        mWebView.setWebChromeClient(new MyWebChromeClient());

        tv_ab_qa_title = (TextView) findViewById(ResUtils.getId(this, "id", "tv_ab_qa_title"));
        ll_ab_qa_back = (LinearLayout) findViewById(ResUtils.getId(this, "id", "ll_ab_qa_back"));
        ll_ab_qa_close = (LinearLayout) findViewById(ResUtils.getId(this, "id", "ll_ab_qa_close"));
        ab__webview_progress = (ProgressBar) findViewById(ResUtils.getId(this, "id", "ab__webview_progress"));

        // One listener instance serves both buttons and tells them apart by view id.
        QACommunityClickListener abClickListener = new QACommunityClickListener();
        ll_ab_qa_back.setOnClickListener(abClickListener);
        ll_ab_qa_close.setOnClickListener(abClickListener);

        displayWebViewDirect(urlWithParams);
    }

    // Always puts appid, uid and l, unencoded and even when null; nickname and keywords are added
    // only when non-empty. Example: showtype "1", mqttType 0 and an empty
    // ABKCPMqtt.getForumBestUrl() give the default best-list address.
    private Map<String, String> getSetReqData() {
        HashMap<String, String> queryParams = new HashMap<>();
        //AppId
        String appid = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
        //uid
        String uid = bundle.getString("uid");
        //nickname
        String nickname = bundle.getString("nickname");
        //showtype  1: best list
        String showtype = bundle.getString("showtype");
        //keywords
        String keywords = bundle.getString("keywords");
        // mqttType values other than 0 and -1 take the forum address from NetMQTT; 0 and -1 take
        // it from ABKCPMqtt. An empty address takes the default forum; the "/?" suffix comes
        // before the query pairs are appended.
        if (!CommonUtils.isEmpty(showtype) && showtype.equals("1")) {
            if (ABKCPMqttHelper.mqttType != 0
                    && ABKCPMqttHelper.mqttType != -1) {
                showFlagUrl = NetMQTT.getForumBestUrl();
            } else {
                showFlagUrl = ABKCPMqtt.getForumBestUrl();
            }
            if (CommonUtils.isEmpty(showFlagUrl)) {
                showFlagUrl = "https://help.example/forum/home/index/bestlist/?";
            } else {
                showFlagUrl += "/?";
            }
        } else {
            if (ABKCPMqttHelper.mqttType != 0
                    && ABKCPMqttHelper.mqttType != -1) {
                showFlagUrl = NetMQTT.getForumUrl();
            } else {
                showFlagUrl = ABKCPMqtt.getForumUrl();
            }

            if (CommonUtils.isEmpty(showFlagUrl)) {
                showFlagUrl = "https://help.example/forum/?";
            } else {
                showFlagUrl += "/?";
            }
        }

        // The one-argument URLEncoder.encode uses the platform default charset, so "a b" becomes
        // "a+b" before the pair is added.
        if (!CommonUtils.isEmpty(nickname)) {
            queryParams.put("nickname", URLEncoder.encode(nickname));
        }
        if (!CommonUtils.isEmpty(keywords)) {
            queryParams.put("keywords", URLEncoder.encode(keywords));
        }
        queryParams.put("appid", appid);
        queryParams.put("uid", uid);
        queryParams.put("l", ElvaData.getInstance().getUserLanguage());
        return queryParams;
    }

    private class QACommunityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids are looked up through ResUtils on each click and compared, since no compile-time
            // id constants are used here.
            final int viewId = v.getId();
            //返回键
            if (viewId == ResUtils.getId(QAWebActivity.this, "id", "ll_ab_qa_back")) {
                // Back steps through the page history first and closes the screen only when no
                // history is left; exitActivity follows the same rule.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    // The keyboard is hidden while the focused view still exists, before finish
                    // tears down the window.
                    hideIMM();
                    QAWebActivity.this.finish();
                }
            }
            //关闭键
            else if (viewId == ResUtils.getId(QAWebActivity.this, "id", "ll_ab_qa_close")) {
                hideIMM();
                QAWebActivity.this.finish();
            }
        }
    }

    // Runs the setup on the UI thread in this order: the AndroidBug5497Workaround call, then
    // settings and loadUrl, then the WebViewClient.
    public void displayWebViewDirect(final String url) {
        runOnUiThread(new Runnable() {
            public void run() {
                AndroidBug5497Workaround.assistActivity(QAWebActivity.this);
                initWebview(url);
                initSetWebViewClient();
            }
        });
    }

    private void initWebview(final String url) {
        mWebView.requestFocus();
        WebSettings webSettings = mWebView.getSettings();
        // The cache is disabled and JavaScript is enabled; file downloads started by the page go
        // to MyWebDownLoader.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setDownloadListener(new MyWebDownLoader(this));
        mWebView.loadUrl(url);
    }

    private void initSetWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link navigation shows the bar again; MyWebChromeClient hides it once
                // progress reaches 60.
                if (View.VISIBLE != ab__webview_progress.getVisibility()) {
                    ab__webview_progress.setVisibility(View.VISIBLE);
                }
                // Loads the link in this same WebView and returns false, so navigation stays
                // inside the screen.
                view.loadUrl(url);
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                // An empty page title leaves the header text from the previous page in place.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    tv_ab_qa_title.setText(title);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private void exitActivity() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            hideIMM();
            QAWebActivity.this.finish();
        }
    }

    /**
     * 获取触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN outside the focused EditText the keyboard is hidden, and the event
        // is still dispatched. If an exception is thrown, it is printed and false reports the
        // event as unhandled.
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    hideIMM();
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Example: an EditText at (10,100) that is 200 by 50 covers x 10 to 210 and y 100 to 150.
        // A touch at (50,120) returns false and keeps the keyboard; one at (50,300) returns true.
        // The edges count as outside.
        if ((v != null) && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public void hideIMM() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus supplies the window token, so nothing is hidden when no view has focus.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only FILE_CHOSE_RESULT_CODE is handled, and only for RESULT_OK and RESULT_CANCELED; any
        // other result code leaves the stored callback untouched.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case FILE_CHOSE_RESULT_CODE:
                    activityResultOK(intent, resultCode);
                    break;
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            switch (requestCode) {
                case FILE_CHOSE_RESULT_CODE:
                    activityResultCancel(intent, resultCode);
                    break;
            }
        }
    }

    // Returns true only when the permission is already held, and always below Android M. Otherwise
    // it returns false: on M and later it either shows a rationale dialog whose OK button requests
    // the permission, or requests it at once. The answer arrives in onRequestPermissionsResult.
    private boolean onActivityResultCheckSelfPermission(final Activity act, final int requestCode) {
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (act.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel(act, act.getString(ResUtils.getId(act, "string", "permission_denied_message")), "OK", new DialogInterface.OnClickListener() {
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
            }
            return false;
        }
    }

    // Builds a dialog with only a positive button; closing it any other way runs no listener.
    public static void showMessageOKCancel(Activity context, String message, String btnName, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(btnName, onClickListener)
                .create()
                .show();
    }

    // Lollipop and later answer mUploadMessageArray with the parsed Uri array; older versions
    // answer mUploadMessage with the single data Uri. Each callback is cleared after one use so a
    // late result cannot fire it twice.
    private void activityResultOK(Intent intent, int resultCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mUploadMessageArray == null) {
                return;
            }
            // parseResult turns the returned intent into the Uri array that the page's file input
            // receives.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            mUploadMessageArray.onReceiveValue(results);
            mUploadMessageArray = null;
        } else {
            if (mUploadMessage == null) {
                return;
            }
            Uri result = intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    // The matching cancel path, so the page is not left waiting on a callback after the user backs
    // out of the picker.
    private void activityResultCancel(Intent intent, int resultCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mUploadMessageArray == null) {
                return;
            }
            // Passing null tells the WebView the pick was cancelled, which lets the file input be
            // used again.
            mUploadMessageArray.onReceiveValue(null);
            mUploadMessageArray = null;
        } else {
            if (mUploadMessage == null) {
                return;
            }
            // Reached only with RESULT_CANCELED, so this expression yields null.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Pairs each permission with its grant result by index and collects the denied ones.
        List<String> permissionsDenied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                permissionsDenied.add(permission);
        }

        if (!permissionsDenied.isEmpty()) {
            // Only a permanent denial shows a dialog whose button opens the app settings; a plain
            // denial shows nothing.
            boolean blockPermission = ABMobileUtil.somePermissionPermanentlyDenied(this, permissionsDenied);
            if (blockPermission) {
                ABMobileUtil.showMessageOKCancel(this, getString(ResUtils.getId(getApplicationContext(), "string", "permission_denied_message")), getString(ResUtils.getId(getApplicationContext(), "string", "setting")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ABMobileUtil.startAppSettings(QAWebActivity.this);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A failed database delete is only printed, and the WebView cleanup below still runs.
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the web view is never created when the activity was started without extras
        if (mWebView == null) {
            return;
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
        // An empty page is loaded before destroy. Nulling the field afterwards makes the null
        // checks in the back handling treat the page as gone.
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebView.destroy();

        mWebView = null;
    }

    // Hides and shows the progress bar and opens the system picker for the page's file inputs,
    // storing the WebView callback that the result handlers later answer.
    private class MyWebChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView webView, int progress) {
            // The bar is hidden from 60 percent on rather than at completion.
            if (60 <= progress) {
                if (View.GONE != ab__webview_progress.getVisibility()) {
                    ab__webview_progress.setVisibility(View.GONE);
                }
            } else {
                if (View.VISIBLE != ab__webview_progress.getVisibility()) {
                    ab__webview_progress.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * These openFileChooser overloads are not overrides. Older WebViews call them by name, and
         * their picks return through mUploadMessage in the pre-Lollipop branch of the result
         * handlers.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            // If permission is missing, the callback is not stored, so the later result handlers
            // find nothing to answer.
            if (!onActivityResultCheckSelfPermission(QAWebActivity.this, WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            mUploadMessage = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOSE_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
            if (!onActivityResultCheckSelfPermission(QAWebActivity.this, WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            mUploadMessage = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Unlike the other two overloads, this one ignores acceptType and allows any file
            // type; the others limit the picker to images.
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOSE_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            if (!onActivityResultCheckSelfPermission(QAWebActivity.this, WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            mUploadMessage = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOSE_RESULT_CODE);
        }

        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Below Android M the check always passes; otherwise a permission request may be in
            // flight. Returning false with mUploadMessageArray cleared leaves no callback pending,
            // and the file input must be tapped again once permission is granted, since
            // onRequestPermissionsResult does not reopen the chooser.
            if (!onActivityResultCheckSelfPermission(QAWebActivity.this, WRITE_EXTERNAL_STORAGE)) {
                mUploadMessageArray = null;
                return false;
            }
            // A still-pending earlier callback is answered with null before being replaced, so the
            // WebView is not left waiting on it.
            if (mUploadMessageArray != null) {
                mUploadMessageArray.onReceiveValue(null);
                mUploadMessageArray = null;
            }
            mUploadMessageArray = filePathCallback;

            // createIntent builds the picker request from the accept types and options of the
            // page's file input.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILE_CHOSE_RESULT_CODE);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // With no app able to pick a file, the callback is dropped and false returned, so
                // the WebView treats the chooser as not shown.
                mUploadMessageArray = null;
                return false;
            }
        }
    }
}
