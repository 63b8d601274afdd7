/*
 * A Unity-based activity that forwards push-message intents to Firebase's MessageForwardingService
 * and offers activity results to GoogleIAB before the base class. Once Unity is created, it sets
 * up Bugly crash reporting and hands itself as context to ad tracking, billing and notifications.
 * On destroy it stops billing.
 */
package com.dalrolio.nextgp;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.MessageForwardingService;
import com.zendazo.android.ICrashReport;
import com.zendazo.android.ZendaZoBaseActivity;
import com.tencent.bugly.crashreport.CrashReport;

public class MainActivity extends ZendaZoBaseActivity{

    private static final String EXTRA_FROM = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";


	@Override
	protected void onNewIntent(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if( bundle != null )
		{
			// An intent is forwarded only when both values are present; the id falls back to the
			// server-side key.
			String from = bundle.getString(EXTRA_FROM);
            String messageId = bundle.getString(EXTRA_MESSAGE_ID_KEY);
        	if (messageId == null) {
        		// Fall back to the server-side message id key
        		messageId = bundle.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
        	}
            
        	if (from != null && messageId != null) {
        		Intent forwardIntent = new Intent(this, MessageForwardingService.class);
        		forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        		// All extras of the incoming intent are copied onto the forwarded one.
        		forwardIntent.putExtras(intent);
        		forwardIntent.setData(intent.getData());
        		startService(forwardIntent);	
        	}
		}
		// Later getIntent calls then return this newest intent instead of the launching one.
		setIntent(intent);
	}
	
	@Override
	protected void onCreate(Bundle data)
	{
		// Any player left from earlier is stopped and cleared before super.onCreate runs.
		if (mUnityPlayer != null)
		{
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}
        super.onCreate(data);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// GoogleIAB returns true only when its helper handled the result; otherwise the base class
		// gets it.
		if(!GoogleIAB.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	protected void afterUnityCreate(Bundle data, ICrashReport crashReport, boolean firstScene)
	{
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// The given crashReport is replaced by one forwarding to Bugly, and firstScene is forced to
		// true. The Init calls below need this activity as context.
		super.afterUnityCreate(data, new BuglyCrashReport(), true);
		GoogleAdTrack.Init(this);
		GoogleIAB.Init(this);
		GCMHelper.gcmMainContext = this;
	}

	protected void onDestroy() {
		// Called directly because onDestroy already runs on the UI thread, which this method
		// requires.
		GoogleIAB.StopPayServiceInUIThread();
		super.onDestroy();
	}
	
	/**
	 * Forwards exceptions reported through ICrashReport to Bugly.
	 */
	class BuglyCrashReport implements ICrashReport{
		public void postCatchedException(Throwable e) {
			CrashReport.postCatchedException(e);
		}
	}
}
