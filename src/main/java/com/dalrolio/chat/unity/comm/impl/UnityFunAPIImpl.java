package com.dalrolio.chat.unity.comm.impl;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.chat.unity.comm.UnityFunCall;

import org.json.JSONObject;

public class UnityFunAPIImpl implements UnityFunAPI {
	private static final String TAG = "UnityFunAPIImpl";
	
	private UnityFunCall mFunCall;
	
	public UnityFunAPIImpl(UnityFunCall funCall) {
		// Wrapping routes every call through the main looper.
		this.mFunCall = new UnityFunCallWrapper(funCall);
	}
	
	@Override
	public void showPlayer(String json) {
		mFunCall.callVoidFun( getMethodName(), json);
	}

	@Override
	public void notifyLastMessage(String json) {
		mFunCall.callVoidFun( getMethodName(), json);
	}

	@Override
	public void specialMessageClick(String json) {
		mFunCall.callVoidFun( getMethodName(), json);
	}

	@Override
	public String getDialogFromGame(String json) {
		return mFunCall.callStringFun( getMethodName(), json);
	}

	@Override
	public String getDialogFromGameXml(String json) {
		return mFunCall.callStringFun( getMethodName(), json);
	}

	@Override
	public void joinAlliance() {
		mFunCall.callVoidFun( getMethodName() );
	}

	@Override
	public void notifyChatInitFinish() {
		// No-argument methods send no param.
		mFunCall.callVoidFun( getMethodName() );
	}

	@Override
	public void notifyCurrentChatTab(int tab) {
		// The tab index travels as a decimal string, e.g. 2 becomes "2".
		mFunCall.callVoidFun( getMethodName(), "" + tab);
	}

	@Override
	public void notifyRoomJoin( String channelId, int channelType ) {
		try {
            // Payload looks like {"channelId":"c1","channelType":1}; any failure is logged, not
            // thrown.
            JSONObject object = new JSONObject();
            object.put( "channelId", channelId);
            object.put( "channelType", channelType);
            mFunCall.callVoidFun( getMethodName(), object.toString() );
        } catch (Exception e) {
        	SDKLog.e( TAG, "notifyJoinRoom err:", e);
        }
	}

	@Override
	public void notifyRoomQuit( String channelId, int channelType ) {
		try {
			JSONObject object = new JSONObject();
            object.put( "channelId", channelId);
            object.put( "channelType", channelType);
            
            mFunCall.callVoidFun( getMethodName(), object.toString() );
        } catch (Exception e) {
        	SDKLog.e( TAG, "notifyRoomQuit err:", e);
        }
	}

	// Name of the interface method that called this helper: the frame after this one (Android puts
	// VMStack's frame first, the desktop JVM does not, so the index is found rather than fixed)
	private String getMethodName() {
		// Must be called directly from the interface method; an extra helper frame would shift the
		// frame and send the wrong name.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int self = 0;
		while (!"getMethodName".equals(stack[self].getMethodName())) {
			self++;
		}
		return stack[self + 1].getMethodName();
	}
}
