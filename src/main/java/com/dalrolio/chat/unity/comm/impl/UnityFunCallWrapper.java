/*
 * Wraps a UnityFunCall so every invocation runs on the Android main thread. Void calls are posted
 * to the main looper and return at once. String calls run directly when already on the main
 * thread; otherwise they post the call and block on a latch for up to one second. An empty or null
 * parameter always selects the one-argument overload.
 */
package com.dalrolio.chat.unity.comm.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UnityFunCallWrapper implements UnityFunCall {
	
	private static final String TAG = "UnityFunCallWrapper";
	
	private UnityFunCall mFunCall;
	private Handler mHandler;
	
	public UnityFunCallWrapper(UnityFunCall unityFunCall) {
		mHandler = new Handler(Looper.getMainLooper());
		mFunCall = unityFunCall;
	}

	@Override
	public void callVoidFun( final String function ) {
		callVoidFun( function, null );
	}

	@Override
	public void callVoidFun( final String function, final String param ) {
		checkFunCall();
		
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if ( mFunCall != null ) {
					if ( TextUtils.isEmpty( param ) ) {
						mFunCall.callVoidFun( function );	
					} else {
						mFunCall.callVoidFun( function, param );
					}
					
				}
			}
		});
	}

	@Override
	public String callStringFun( String function ) {
		return callStringFun( function, null );
	}

	@Override
	public String callStringFun( final String function, final String param ) {
		checkFunCall();
		
		// The direct call is required here, because posting and then waiting would block the main
		// thread that must run the posted task, so the wait would always time out.
		if ( isUIThread() ) {
			if ( mFunCall != null ) {
				
				String result =  TextUtils.isEmpty( param )?
						mFunCall.callStringFun( function ):
						mFunCall.callStringFun( function, param ) ;
					SDKLog.d( TAG, "callStringFun result:" + result );
				return result;
			}
			
			return null;
		}
		
		// Off the UI thread: run on the main looper and wait up to one second for the result
		final CountDownLatch latch = new CountDownLatch( 1);
		final String[] results = new String[1];
		
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if ( mFunCall != null ) {
					String result = TextUtils.isEmpty( param )?
										mFunCall.callStringFun( function ):
										mFunCall.callStringFun( function, param ) ;
					
					SDKLog.d( TAG, "callStringFun result:" + result );
					results[0] = result;
				}
				
				// Counted down outside the null check so the waiting thread is released even when
				// no delegate is set.
				latch.countDown();
			}
		});
		
		try {
			// The await result is ignored. After a timeout this returns whatever is in results[0],
			// normally null, and a result written later is lost.
			latch.await( 1 , TimeUnit.SECONDS);
			return results[0];
		} catch ( Exception e ) {
			return null;
		}
	}

	private boolean isUIThread() {
		try {
			return Looper.myLooper() == Looper.getMainLooper();
		} catch ( Exception e ) {
			return false;
		}
	}
	
	private void runOnUIThread(Runnable r) {
		mHandler.post(r);
	}
	
	private void checkFunCall() {
		if ( mFunCall == null ) {
			SDKLog.e( TAG, "Unity fun call not set, please call setFunCall first!" );
		}
	}
}
