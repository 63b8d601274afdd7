/*
 * Invokes a game function by name, optionally with one string argument, returning a string or
 * nothing.
 */
package com.dalrolio.chat.unity.comm;

public interface UnityFunCall {
  String callStringFun(String funName);

  String callStringFun(String funName, String param);

  void callVoidFun(String funName);

  void callVoidFun(String funName, String param);
}
