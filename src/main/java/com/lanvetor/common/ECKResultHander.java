/*
 * One-method callback through which a send hands back the server's reply.
 */
package com.lanvetor.common;

import java.util.Map;

/**
 * Result callback of a send: the server's answer as a map ("code" 1 on success).
 */
public interface ECKResultHander {

    void callback(Map<String, Object> result);
}
