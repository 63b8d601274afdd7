/*
 * Holds independent, stateless Android helpers that activities call with their own Context or
 * Activity. They cover foreground detection, language-code normalisation, hiding the keyboard
 * after touches outside an EditText, and the runtime storage-permission check that runs before an
 * image upload. They also show toasts and dialogs, and launch speech recognition, the app settings
 * screen and the store listing. The upload check chains into showMessageOKCancel or
 * ABImageUtil.startUploadPicture, and the speech launcher pairs with
 * isSpeechRecognitionActivityPresented as its availability check.
 */
package com.miraro.chatbot.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;

public class ABMobileUtil {

    //检查在前台还是在后台
    public static boolean isAppInForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Before Lollipop the top task's package is compared with this app's. From Lollipop on,
        // the running process list is scanned instead, reading the processState field by
        // reflection.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            if (activityManager != null) {
                try {
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                    if (!runningTaskInfos.isEmpty()) {
                        ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                        if (topActivity.getPackageName().equals(context.getPackageName())) {
                            return true;
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }else {
            if (activityManager != null) {
                // If this list is null, iterating it throws, and the outer catch turns that into a
                // false result.
                List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
                Field processStateField = null;
                try {
                    // If the field cannot be found, getDeclaredField throws before the loop, and
                    // the method returns false.
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                    for (ActivityManager.RunningAppProcessInfo app : processInfos) {
                        if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && app.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                            Integer processState = 0;
                            // A read failure for one process is caught here, so the loop moves on
                            // to the next process instead of aborting.
                            try {
                                processState = processStateField.getInt(app);
                                if (processState == 2 && app.processName.equals(context.getPackageName())) {
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        return false;

    }


    public static String getLanguageAlias(String language) {
        String languageAlias = language;
        // Only codes containing an underscore are changed, and the comparison ignores case.
        // Examples: "zh_Hans" becomes "zh_CN", "ZH_TW" becomes "zh_TW", "pt_BR" becomes "pt", and
        // "en" passes through unchanged. A null language throws here.
        if (language.contains("_")) {
            String lowercaseLanguage = language.toLowerCase();
            if (lowercaseLanguage.equals("zh_cn") || lowercaseLanguage.equals("zh_hans")) {
                languageAlias = "zh_CN";
            } else if (lowercaseLanguage.equals("zh_tw") || lowercaseLanguage.equals("zh_hant")) {
                languageAlias = "zh_TW";
            } else {
                languageAlias = language.split("_")[0];
            }
        }
        return languageAlias;
    }



    /**
     * Returns true only for a touch outside an EditText's rectangle. The strict comparisons mean a
     * touch exactly on an edge counts as outside. For a null view or any other view type it
     * returns false, so the keyboard is left alone.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {

            int[] location = {0, 0};

            v.getLocationInWindow(location);

            int left = location[0];

            int top = location[1];

            int bottom = top + v.getHeight();

            int right = left + v.getWidth();

            float x = event.getRawX();

            float y = event.getRawY();

            return !(x > left && x < right && y > top && y < bottom);

        }

        return false;

    }



    /*隐藏输入法*/
    public static void hideIMM(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A focused view is needed because its window token identifies which window's keyboard to
        // hide.
        if(imm != null && imm.isActive() && activity.getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 6.0 权限申请
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> deniedPermissions) {
        // An empty list returns false. One permanently denied permission is enough to return true.
        for (String deniedPermission : deniedPermissions) {
            if (permissionPermanentlyDenied(activity, deniedPermission)) {
                return true;
            }
        }

        return false;
    }

    private static boolean permissionPermanentlyDenied(Activity activity, String deniedPermission) {
        // A denied permission is treated as permanent when the system reports that no rationale
        // needs to be shown.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, deniedPermission);
    }

    public static void showMessageOKCancel(Activity act, String message, String okText, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .create()
                .show();
    }




    public static void showToastNoPngUpload(Activity activity) {

        // The message text is found by resource name at runtime through ResUtils.getId, so a
        // missing "no_png_upload" string fails only when the toast is shown.
        Toast toast = Toast.makeText(activity, activity.getString(ResUtils.getId(activity, "string", "no_png_upload")), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastNoMoreThanChars(Activity activity) {

        Toast toast = Toast.makeText(activity, activity.getString(ResUtils.getId(activity, "string", "no_png_upload")), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public static boolean isSpeechRecognitionActivityPresented(Activity act) {
        PackageManager pm = act.getPackageManager();

        //查看是否有该Activity组件
        List<ResolveInfo> list = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // A non-empty result means at least one installed activity handles
        // ACTION_RECOGNIZE_SPEECH, so startVoiceRecognitionActivity has something to launch.
        if(list!=null && list.size()>0) {
            return true;
        }
        return false;
    }



    /**上传图片方法*/
    public static void onActivityResultCheckSelfPermission(final Activity act, final Intent data, final int requestCode){

        // Below Android M, permissions are granted at install time, so the upload starts at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (act.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel(act, act.getString(ResUtils.getId(act, "string", "permission_denied_message")),"OK",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                act.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                            }
                        }
                    });
                } else {
                    act.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            } else {
                ABImageUtil.startUploadPicture(act, data);
            }
        }else{
            ABImageUtil.startUploadPicture(act, data);
        }
    }



    /*跳到应用设置界面 */
    public static void startAppSettings(Activity activity) {
        try {
            // The app's own details screen is tried first. If starting it throws, the general
            // application list is opened instead, and that fallback call has no handler of its
            // own.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(intent);
            e.printStackTrace();
        }
    }


    /**开始语音识别*/
    public static void startVoiceRecognitionActivity(Activity act, int requestCode) {
        // Any failure to launch, such as no recognizer being installed, is caught and only logged.
        // The recognised text returns through onActivityResult with requestCode, with at most one
        // candidate.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); // 设置语言模式(自由形式)
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please Speak");  // 设置提示信息
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1); // 设置语音识别最多显示的候选词个数
            act.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void triggerStoreReview(Activity act){

        // The market: scheme is tried first and the web store URL second. When neither resolves to
        // an activity, nothing happens.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + act.getPackageName()));
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            act.startActivity(intent);
        }else{
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName()));
            if (intent.resolveActivity(act.getPackageManager()) != null) {
                act.startActivity(intent);
            }
        }

    }





    /**
     * A null or empty code becomes "en". Any case of "in_id", "in" or "id" becomes "in_id", and
     * all other codes keep their original text.
     */
    public static String getDefaultForLocalLanguage(String code){
        if(TextUtils.isEmpty(code)){
            code ="en";
        }

        if(code.equalsIgnoreCase("in_id") || code.equalsIgnoreCase("in") || code.equalsIgnoreCase("id") ){
            code = "in_id";
        }


        return code;
    }

    public static String getDefaultForServerLanguage(String code){
        if(TextUtils.isEmpty(code)){
            code ="en";
        }

        // These are the same three variants as in getDefaultForLocalLanguage, but they map to "id"
        // for the server. So "in_id" stored locally is sent as "id".
        if(code.equalsIgnoreCase("in_id") || code.equalsIgnoreCase("in") || code.equalsIgnoreCase("id") ){
            code = "id";
        }


        return code;
    }

}
