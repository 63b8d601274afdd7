/*
 * Relaunches the game's activity class from a chat activity so that the game returns to the top of
 * the screen.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Intent;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;

/**
 * Brings the game's activity (the one in the game context) back to the front, over the chat
 * screens.
 */
public class GameHelper {
    private static final String TAG = "GameHelper";

    private GameHelper() {
    }

    public static void showGameActivity(Activity activity) {
        try {
            Activity game = ChatSDKManager.getInstance().getGameContext().getActivity();
            Intent intent = new Intent(activity, game.getClass());
            // CLEAR_TOP with SINGLE_TOP brings back the running game activity and finishes the
            // chat activities stacked above it in its task, instead of opening a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } catch (Exception e) {
            SDKLog.e(TAG, "showGameActivity", e);
        }
    }
}
