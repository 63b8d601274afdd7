/*
 * Callback through which ECKHttpManager hands back a parsed JSON answer or the failure.
 */
package com.lanvetor.http;

import java.util.Map;

public interface ECKHttpFinishHander {

    /** The answer's JSON as a map (null on failure), and the failure if any. */
    void requestFinish(Map<String, Object> mapData, Exception exception);
}
