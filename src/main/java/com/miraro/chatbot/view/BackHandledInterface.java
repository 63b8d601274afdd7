/*
 * Callback through which a hosting activity learns which BackHandledFragment is currently
 * selected.
 */
package com.miraro.chatbot.view;

public interface BackHandledInterface {
    public void setSelectedFragment(BackHandledFragment backHandledFragment);
}
