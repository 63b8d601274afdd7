/*
 * Writes each message to the Android debug log under the "ECK" tag.
 */
package com.lanvetor.util;

import android.util.Log;

public class ECKLog {

    public static void log(String message) {
        Log.d("ECK", message);
    }
}
