/*
 * Captures every call from the chat SDK to the game in tests. install() puts a dynamic proxy for
 * UnityFunCall into UnityManager and returns the handler whose list the tests read.
 */
package com.cyvalia.manager;

import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side of the chat → game calls in tests: a UnityFunCall proxy that records each call
 * as "funName" or "funName param" and answers string calls with null.
 */
public class GameCalls implements InvocationHandler {
    /**
     * A copy-on-write list, because calls arrive on SDK threads while tests poll and stream over
     * it.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public static GameCalls install() {
        GameCalls handler = new GameCalls();
        UnityManager.getInstance().setFunCall((UnityFunCall) Proxy.newProxyInstance(
                UnityFunCall.class.getClassLoader(), new Class[]{UnityFunCall.class}, handler));
        return handler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // One argument is recorded as it is. Otherwise the first two are joined by a space, for
        // example ("notifyLastMessage", "{...}") becomes "notifyLastMessage {...}".
        calls.add(args.length == 1 ? (String) args[0] : args[0] + " " + args[1]);
        // Every call, whatever its method, is answered with null.
        return null;
    }
}
